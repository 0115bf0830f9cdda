/*
 * Adds the manufacturer name reported by OsVersion under "OEM" to full and partial snapshots, and
 * logs the value at debug level together with this class name.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;

import org.jetbrains.annotations.NotNull;

/**
 * {@link SnapshotItem} used to add Original Equipment Manufacturer (OEM) to snapshot.
 */
public class DeviceManufactureName implements SnapshotItem {

    public static final String NAME = "OEM";


    private final Logger logger;

    @Inject
    DeviceManufactureName(@NotNull final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void add(KeyValueString items) {
        String manufacturer = OsVersion.getManufacturerName();
        // No emptiness check is made here, unlike several other items, so the OEM key is written
        // with whatever OsVersion returns.
        items.addString(NAME, manufacturer);
        logger.debug("[%s][add] - Build.MANUFACTURER: %s", getClass().getName(),manufacturer);

    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
