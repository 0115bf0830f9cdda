package net.quaritor.mobicontrol;

/**
 * Checked base of the project's exceptions.
 */
public class MobiControlException extends Exception {

    public MobiControlException() {
    }

    public MobiControlException(final String message) {
        super(message);
    }

    public MobiControlException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public MobiControlException(final Throwable cause) {
        super(cause);
    }
}
