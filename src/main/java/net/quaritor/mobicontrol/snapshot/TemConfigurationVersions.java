package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.CollectedItemsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Sequence numbers of the TEM collection rules the device holds.
 */
public class TemConfigurationVersions extends ConfigurationVersions {

    public static final String NAME = "TEMRV";

    @Inject
    public TemConfigurationVersions(final SettingsStorage storage) {
        super(storage);
    }

    @Override
    public void add(final KeyValueString items) {
        final String versions = fillDataCollectionVersions(CollectedItemsStorage.SECTION_TEM_COLLECTION);
        if (!TextUtils.isEmpty(versions)) {
            items.addString(NAME, versions);
        }
    }
}
