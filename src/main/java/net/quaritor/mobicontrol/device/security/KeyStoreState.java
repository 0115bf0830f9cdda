/*
 * Keystore states produced by KeyStoreStatusManager; isKeyStoreUnlocked treats only USABLE as
 * unlocked.
 */
package net.quaritor.mobicontrol.device.security;

public enum KeyStoreState {
    UNKNOWN, REQUIRE_DEVICE_PASSWORD, REQUIRE_STORAGE_PASSWORD, USABLE
}
