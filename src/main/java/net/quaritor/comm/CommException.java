package net.quaritor.comm;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Communication with the server failed.
 */
public class CommException extends MobiControlException {

    public CommException(final String message) {
        super(message);
    }

    public CommException(final Throwable cause) {
        super(cause);
    }

    public CommException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
