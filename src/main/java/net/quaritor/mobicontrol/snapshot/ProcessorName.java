package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Processor name (ABI) of the device.
 */
public class ProcessorName implements SnapshotItem {

    public static final String NAME = "Processor";

    private final HardwareInfo hardwareInfo;

    @Inject
    public ProcessorName(final HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addString(NAME, hardwareInfo.getProcessorName());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
