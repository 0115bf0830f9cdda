package net.quaritor.mobicontrol.lockdown.exceptions;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A kiosk link could not be launched.
 */
public class KioskException extends MobiControlException {

    public KioskException(final String message) {
        super(message);
    }

    public KioskException(final Throwable cause) {
        super(cause);
    }
}
