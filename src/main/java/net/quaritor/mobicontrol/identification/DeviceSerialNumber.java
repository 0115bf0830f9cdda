package net.quaritor.mobicontrol.identification;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link DeviceSerialNumber} class provides device serial number value.
 *
 */
public class DeviceSerialNumber implements SnapshotItem {
    public static final String NAME = "SerialNumber";

    private final HardwareInfo hardwareInfo;

    /**
     * Instantiates a new object of {@link DeviceSerialNumber}.
     *
     * @param hardwareInfo
     *         the hardware info object
     */
    @Inject
    public DeviceSerialNumber(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(KeyValueString items) {
        String value = hardwareInfo.getSerialNumber();
        // Null or empty serial adds no entry, so the snapshot leaves out the key instead of
        // sending a blank value. An all-whitespace serial passes this check and is added trimmed
        // to an empty string.
        if (!TextUtils.isEmpty(value)) {
            items.addString(NAME, value.trim());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // The serial number is sent only with full snapshots, never with partial ones.
        return false;
    }
}
