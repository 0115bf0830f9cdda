/*
 * Contract for building protocol settings for a VPN profile index; VpnProfileReader selects one by
 * stored protocol type.
 */
package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

public interface VpnProtocolSettingsReader {
    VpnProtocolSettings read(int index);
}
