/*
 * Contract for building client settings for a VPN profile index; VpnProfileReader picks an
 * implementation by the stored client type.
 */
package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnClientSettings;

public interface VpnClientSettingsReader {
    VpnClientSettings read(int index);
}
