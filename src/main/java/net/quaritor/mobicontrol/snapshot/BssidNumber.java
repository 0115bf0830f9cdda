/*
 * Reads the current WiFi BSSID from the injected NetworkInfo and adds it to the snapshot under
 * "BSSID"; the item is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Retrieves the basic service set identifier (BSSID) for current WiFi connection.
 */
public class BssidNumber implements SnapshotItem {

    public static final String NAME = "BSSID";

    private final NetworkInfo networkInfo;

    @Inject
    public BssidNumber(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }


    @Override
    public void add(KeyValueString items) {
        String value = networkInfo.getWiFiBssid();
        // TextUtils.isEmpty treats null and "" alike, so when NetworkInfo returns no BSSID the key
        // is omitted instead of being written as an empty value.
        if (!TextUtils.isEmpty(value)) items.addString(NAME, value);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
