package net.quaritor.mobicontrol.shield.webfilter;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a SecureWeb list or preference can't be read or changed.
 */
public class SecureWebAdapterException extends MobiControlException {

    public SecureWebAdapterException(final String message) {
        super(message);
    }

    public SecureWebAdapterException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
