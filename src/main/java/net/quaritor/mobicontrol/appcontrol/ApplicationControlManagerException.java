package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Raised by application control managers, with or without an underlying cause.
 */
public class ApplicationControlManagerException extends MobiControlException {

    public ApplicationControlManagerException(final String message) {
        super(message);
    }

    public ApplicationControlManagerException(final String message, final Throwable e) {
        super(message, e);
    }
}
