/*
 * Writes IP address details taken from NetworkInfo: getIpAddress(0) as "IP", getIpAddress(1) as
 * "IPV6" and getIpAddressType() as "IPTYPE". Each goes through the shared addItem guard, which
 * drops empty values, and the item is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Adds the device's IPv4 address, IPv6 address (if any) and IP address type to snapshot.
 */
public class NetworkInfoItem implements SnapshotItem {

    public static final String NAME = "IP_AND_IPTYPE";

    public static final String KEY_IP_ADDRESS_V4 = "IP";

    public static final String KEY_IP_ADDRESS_V6 = "IPV6";

    public static final String KEY_IP_ADDRESS_TYPE = "IPTYPE";

    private final NetworkInfo netInfo;

    @Inject
    public NetworkInfoItem(NetworkInfo netInfo) {
        this.netInfo = netInfo;
    }


    @Override
    public void add(KeyValueString items) {
        addItem(items, KEY_IP_ADDRESS_V4, netInfo.getIpAddress(0));
        String ipV6Address = netInfo.getIpAddress(1);
        if (!TextUtils.isEmpty(ipV6Address)) {
            addItem(items, KEY_IP_ADDRESS_V6, ipV6Address);
        }
        // String.valueOf never yields an empty string, so the IPTYPE key is always written.
        addItem(items, KEY_IP_ADDRESS_TYPE, String.valueOf(netInfo.getIpAddressType()));
    }


    /**
     * Skips null or empty values, so missing addresses leave their keys out instead of adding
     * blank entries.
     */
    private void addItem(KeyValueString items, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            items.addString(key, value);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
