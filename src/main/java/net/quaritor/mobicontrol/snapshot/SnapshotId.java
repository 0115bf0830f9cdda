package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Device id the server knows the device by.
 */
public class SnapshotId implements SnapshotItem {

    public static final String NAME = "ID";

    private final HardwareInfo hardwareInfo;

    @Inject
    public SnapshotId(final HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        final String deviceId = hardwareInfo.getAndroidDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            items.addString(NAME, deviceId);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
