package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A password policy could not be read, applied or used to reset the password.
 */
public class PasswordPolicyException extends MobiControlException {
    public PasswordPolicyException(final String message) {
        super(message);
    }

    public PasswordPolicyException(final Throwable cause) {
        super(cause);
    }
}
