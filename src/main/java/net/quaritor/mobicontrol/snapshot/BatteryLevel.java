/*
 * Snapshot item that reports the battery level as an integer under the Power key.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class BatteryLevel implements SnapshotItem {

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryLevel(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        Optional<BatteryData> batteryDataOptional = batteryInfo.getInfo();
        // No battery data means nothing is written; getSystemSnapshot then shows
        // Power=not_available.
        if (batteryDataOptional.isPresent()) {
            items.addInt(NAME, batteryDataOptional.get().getLevel());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Not partial, so the level is sent only when it differs from the previous fill.
        return false;
    }

    public static final String NAME = "Power";
}
