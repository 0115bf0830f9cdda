/*
 * Adds the network MAC address from NetworkInfo under "MAC", for full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SnapshotItem} used to add device MAC address to snapshot.
 */
public class MacAddress implements SnapshotItem {

    public static final String NAME = "MAC";

    private final NetworkInfo networkInfo;

    @Inject
    public MacAddress(@NotNull NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }


    @Override
    public void add(KeyValueString items) {
        String networkValue = networkInfo.getNetworkMacAddress();
        // isEmpty treats null and "" alike, so when NetworkInfo returns no address the MAC key is
        // left out of the snapshot entirely rather than sent blank.
        if (!TextUtils.isEmpty(networkValue)) {
            items.addString(NAME, networkValue);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
