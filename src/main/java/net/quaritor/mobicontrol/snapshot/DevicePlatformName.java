package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Platform name of the device.
 */
public class DevicePlatformName implements SnapshotItem {

    public static final String NAME = "Platform";

    private final HardwareInfo hardwareInfo;

    @Inject
    public DevicePlatformName(final HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addString(NAME, hardwareInfo.getPlatformName());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
