package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Generic flavour of a snapshot with no installed package information.
 */
public class GenericSnapshot extends BaseSnapshot {
    /**
     * Takes the same snapshot items as EnterpriseSnapshot but needs no package storage, because
     * the package list is always written as empty.
     */
    @Inject
    public GenericSnapshot(@NotNull @SnapshotItems Map<String, SnapshotItem> items, @NotNull Logger logger,
                    @NotNull MemoryInfo memoryInfo) {
        super(items, logger, memoryInfo);
    }

    /**
     * Adds only the package count (0 value) to snapshot.
     */
    @Override
    public void serializeInstalledPackages(SotiDataBuffer stream) throws IOException {
        // just write "0" value as the packages count
        stream.writeInt(0);
    }

}
