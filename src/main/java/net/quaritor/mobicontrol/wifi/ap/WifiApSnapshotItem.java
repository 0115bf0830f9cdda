/*
 * Snapshot item that reports under the key "WifiApStatus" whether the hotspot is on: "1" when
 * WifiApManager says it is enabled, otherwise "0".
 */
package net.quaritor.mobicontrol.wifi.ap;

import javax.inject.Inject;

import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item implementation which returns ON/OFF state of Wi-Fi access point
 *
 */
public class WifiApSnapshotItem implements SnapshotItem {
    static final String NAME = "WifiApStatus";
    private final WifiApManager apManager;

    @Inject
    public WifiApSnapshotItem(final WifiApManager apManager) {
        this.apManager = apManager;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        items.addString(NAME, apManager.isWifiApEnabled() ? "1" : "0");
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Returns false, so a partial snapshot does not require this item.
        return false;
    }
}
