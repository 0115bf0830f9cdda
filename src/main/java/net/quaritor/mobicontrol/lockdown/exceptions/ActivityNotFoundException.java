package net.quaritor.mobicontrol.lockdown.exceptions;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * An activity that a lockdown task starts is missing.
 */
public class ActivityNotFoundException extends MobiControlException {

    public ActivityNotFoundException(final Throwable cause) {
        super(cause);
    }
}
