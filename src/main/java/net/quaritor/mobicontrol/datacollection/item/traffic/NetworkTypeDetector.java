package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.network.NetworkInfo;

public class NetworkTypeDetector {

    private final NetworkInfo networkInfo;
    private final TelephonyInfo telephonyInfo;

    @Inject
    public NetworkTypeDetector(final NetworkInfo networkInfo,
                               final TelephonyInfo telephonyInfo) {
        this.networkInfo = networkInfo;
        this.telephonyInfo = telephonyInfo;
    }

    /**
     * Detect the type of network which is active.
     *
     * @return a network detection, wifi or cellular
     */
    public NetworkInterfaceType detectNetworkType() {
        final NetworkInterfaceType type;
        final int connectionType = networkInfo.getConnectionType();
        // 32 is the WiFi connection type reported by NetworkInfo
        if (connectionType == 32) {
            type = NetworkInterfaceType.WiFi;
        } else {
            // Any connection type other than WiFi, including no connection, is treated as
            // cellular. The roaming state picks local or roaming.
            if (telephonyInfo.isInRoaming()) {
                type = NetworkInterfaceType.CellularInRoaming;
            } else {
                type = NetworkInterfaceType.CellularLocal;
            }
        }
        return type;
    }
}
