/*
 * Snapshot variant that writes the installed package list in addition to the items handled by
 * BaseSnapshot. serializeInstalledPackages fetches descriptors from a PackageDescriptorStorage
 * built over the injected database helper. It turns each descriptor into a serialized key/value
 * string and writes these into a nested buffer, which is then appended to the snapshot stream.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.InstallationStatus;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * Snapshot of device configuration and status that includes the list of installed packages.
 */
public class EnterpriseSnapshot extends BaseSnapshot {
    private final PackageDescriptorStorage packageDescriptorStorage;

    @Inject
    public EnterpriseSnapshot(@SnapshotItems @NotNull Map<String, SnapshotItem> items, @NotNull Logger logger,
                    @NotNull DatabaseHelper adapter, @NotNull MemoryInfo memoryInfo, @NotNull Environment environment) {
        super(items, logger, memoryInfo);

        // The storage is created here rather than injected, and it shares this snapshot's logger
        // along with the injected database helper and environment.
        packageDescriptorStorage = new PackageDescriptorStorage(adapter, environment, logger);
    }

    /**
     * Adds list of installed packages to snapshot.
     *
     * @param stream
     *            where snapshot is serialized into
     */
    @Override
    public void serializeInstalledPackages(SotiDataBuffer stream) throws IOException {
        List<PackageDescriptor> packageDescriptors = packageDescriptorStorage.getForSnapshot();
        // Packages are written into a separate buffer first, so the whole list goes into the
        // stream as one buffer through writeBuffer. With no descriptors, an empty buffer is
        // written.
        SotiDataBuffer rawPkgList = new SotiDataBuffer();
        getLogger().debug("Packages [%s]", packageDescriptors.size());

        for (PackageDescriptor descriptor : packageDescriptors) {
            String packageSnapshot = toPackageSnapshot(descriptor);
            getLogger().debug("Package [%s]:", packageSnapshot);
            rawPkgList.writeString(packageSnapshot);
        }

        stream.writeBuffer(rawPkgList);
    }

    /**
     * Builds one package record with the keys Pck, Ver and Status, plus ContainerId for packages
     * whose container is not the device. An unrecognised status integer maps to the snapshot value
     * of INVALID_PACKAGE.
     */
    private String toPackageSnapshot(PackageDescriptor descriptor) {
        KeyValueString keyString = new KeyValueString();
        keyString.addString("Pck", descriptor.getName());
        keyString.addString("Ver", descriptor.getPackageInfoVersion());
        keyString.addString("Status",
                        InstallationStatus.fromInt(descriptor.getDsStatus(), InstallationStatus.INVALID_PACKAGE).getSnapshotValue());
        if (!descriptor.getContainer().isDevice()) {
            keyString.addString("ContainerId", descriptor.getContainer().getId());
        }
        return keyString.serialize();
    }

}
