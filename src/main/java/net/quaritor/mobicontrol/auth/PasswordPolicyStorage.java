package net.quaritor.mobicontrol.auth;

/**
 * Reads the password policy the server set, from the "Auth" settings section.
 */
public interface PasswordPolicyStorage {
    PasswordPolicy read();

    PasswordPolicy createDefault();

    void cleanup();
}
