package net.quaritor.mobicontrol;

/**
 * Unchecked base of the project's exceptions.
 */
public class MobiControlRuntimeException extends RuntimeException {

    public MobiControlRuntimeException(final String message) {
        super(message);
    }

    public MobiControlRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
