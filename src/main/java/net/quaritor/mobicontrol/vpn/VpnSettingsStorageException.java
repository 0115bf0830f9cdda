package net.quaritor.mobicontrol.vpn;

/**
 * Thrown when the stored VPN profiles can't be read.
 */
public class VpnSettingsStorageException extends Exception {

    public VpnSettingsStorageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
