/*
 * Supplies protocol settings that carry only the TYPE key, ignoring the index and reading nothing
 * from storage.
 */
package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

public class HybridRsaProtocolSettingsReader implements VpnProtocolSettingsReader {
    public static final String TYPE = "Z";

    @Override
    public VpnProtocolSettings read(int index) {
        return new VpnProtocolSettings(TYPE);
    }
}
