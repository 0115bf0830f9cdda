/*
 * Collects the value of one configured custom data item as a timestamped string. It reads the
 * item's configuration from the DataCollection settings section, under a key built from a prefix
 * and the item id. It takes the EX entry from that key-value text and asks CustomDataManager to
 * read the value from that location. A missing EX entry or a null value is sent as an empty string
 * rather than failing.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.customdata.CustomDataManager;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Collector for custom data.
 */
public class CustomDataCollector extends BaseCollector {
    /**
     * Prefix for each custom item's settings key; CollectorFactory routes positive ids here, and
     * item 7 is looked up as I7.
     */
    public static final String CUSTOM_DATA_KEY_NAME = "I";

    private final CustomDataManager customDataManager;
    private final SettingsStorage settingsStorage;

    @Inject
    public CustomDataCollector(final CustomDataManager customDataManager, final SettingsStorage settingsStorage) {
        this.customDataManager = customDataManager;
        this.settingsStorage = settingsStorage;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final SettingsStorageSection section = settingsStorage.getSection("DataCollection");
        // An absent setting is parsed as empty text rather than raising an error.
        final String configData = section.get(getCustomDataName()).getString().or("");
        String customDataValue = null;

        KeyValueString kvs = new KeyValueString(configData);
        String uriString = kvs.getString("EX");
        // Without an EX entry, the manager is never called and the item reports an empty string.
        if (uriString != null) {
            CustomData customData = customDataManager.readFromUri(getCustomDataName(), uriString);
            customDataValue = customData.getValue();
        }

        final SotiDataBuffer data = new SotiDataBuffer();
        // A null value from the manager is sent the same way as a missing entry, as an empty
        // string.
        if(customDataValue == null){
            customDataValue = "";
        }
        DataCollectionUtils.serializeTimeAndString(customDataValue, data);

        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }

    /**
     * Get the name of the item to be collected.
     *
     * @return the name of the item to be collected
     */
    private String getCustomDataName() {
        // Needs the collected item to be set before collection; the id keeps keys distinct, so id
        // 12 gives I12.
        return CUSTOM_DATA_KEY_NAME + getCollectedItem().getId();
    }
}
