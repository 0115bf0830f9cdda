package net.quaritor.mobicontrol.auth;

/**
 * Applies password policies to the device and resets its password.
 */
public interface PasswordPolicyManager {
    boolean resetPassword(String newPassword) throws PasswordPolicyException;

    boolean isActivePasswordSufficient();

    PasswordPolicy getActivePolicy();

    void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException;
}
