/*
 * Contract for reading the keystore state, generating its password, and unlocking, resetting or
 * queuing an unlock.
 */
package net.quaritor.mobicontrol.device.security;

public interface KeyStoreLockManager {
    String generateKeyStorePwd();

    boolean isKeyStoreUnlocked();

    KeyStoreState getKeyStoreState();

    boolean unlockWithPassword(String password);

    boolean unlockWithSystemDialog();

    boolean resetKeyStore();
    boolean requestUnlock(boolean immediate);
    void cancelUnlock();
}
