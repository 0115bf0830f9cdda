package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.CollectedItemsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Sequence numbers of the data collection rules the device holds.
 */
public class DataCollectionVersions extends ConfigurationVersions {

    public static final String NAME = "DCRV";

    @Inject
    public DataCollectionVersions(final SettingsStorage storage) {
        super(storage);
    }

    @Override
    public void add(final KeyValueString items) {
        final String versions = fillDataCollectionVersions(CollectedItemsStorage.SECTION_DATA_COLLECTION);
        if (!TextUtils.isEmpty(versions)) {
            items.addString(NAME, versions);
        }
    }
}
