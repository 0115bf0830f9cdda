/*
 * Adds all current custom data entries to a device snapshot as one nested key-value string under
 * the name "CustomData".
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

public class CustomDataSnapshotItem implements SnapshotItem {
    public static final String NAME = "CustomData";

    private final CustomDataManager customDataManager;
    private final Logger logger;

    @Inject
    CustomDataSnapshotItem(CustomDataManager customDataManager, Logger logger) {
        this.customDataManager = customDataManager;
        this.logger = logger;
    }

    @Override
    public void add(KeyValueString items) throws SnapshotItemException {
        final List<CustomData> customDataList = customDataManager.readAll();
        // Entries go into their own KeyValueString, whose serialized text becomes the single value
        // added to items.
        final KeyValueString snapshotString = new KeyValueString();

        for (CustomData customData : customDataList) {
            snapshotString.addString(customData.getName(), customData.getValue());
            logger.debug("[CustomData][Snapshot]" + customData.getName() + customData.getValue());
        }

        items.addString(NAME, snapshotString.serialize());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
