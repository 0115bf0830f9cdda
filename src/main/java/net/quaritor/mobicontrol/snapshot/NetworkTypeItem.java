/*
 * Adds the current connection type from NetworkInfo as an integer under "ConnStat", in full
 * snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Adds the type of network connection the device currently uses to snapshot.
 */
public class NetworkTypeItem implements SnapshotItem {

    public static final String NAME = "ConnStat";

    private final NetworkInfo netInfo;

    @Inject
    public NetworkTypeItem(NetworkInfo netInfo) {
        this.netInfo = netInfo;
    }

    @Override
    public void add(KeyValueString items) {
        // The int from getConnectionType is written unchanged with no check, so this item always
        // adds the key.
        items.addInt(NAME, netInfo.getConnectionType());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
