package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Processor type code of the device.
 */
public class ProcessorType implements SnapshotItem {

    public static final String NAME = "ProcessorType";

    private final HardwareInfo hardwareInfo;

    @Inject
    public ProcessorType(final HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addInt(NAME, hardwareInfo.getProcessorType());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
