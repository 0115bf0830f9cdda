package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A lockdown step (start, stop, profile switch) failed.
 */
public class LockDownException extends MobiControlException {

    public LockDownException(final String message) {
        super(message);
    }

    public LockDownException(final Throwable cause) {
        super(cause);
    }
}
