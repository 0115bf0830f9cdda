package net.quaritor.mobicontrol.policy;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A policy checker could not ask the user to act.
 */
public class PolicyCheckerException extends MobiControlException {

    public PolicyCheckerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
