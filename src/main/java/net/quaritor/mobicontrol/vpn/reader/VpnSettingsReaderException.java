/*
 * Checked exception carrying the reason a VPN profile can't be read, whether from base validation
 * or from an unknown or missing type.
 */
package net.quaritor.mobicontrol.vpn.reader;

public class VpnSettingsReaderException extends Exception {

    public VpnSettingsReaderException(String detailMessage) {
        super(detailMessage);
    }
}
