/*
 * Base for snapshot items that report data collection version numbers kept in settings storage.
 * Subclasses pass a section name to fillDataCollectionVersions, which turns each stored "R…"
 * entry's SEQ value into a piped key/value string; subclasses still supply add() themselves.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Base class for fetching data collection version numbers.
 */
public abstract class ConfigurationVersions implements SnapshotItem {

    public static final String DATA_COLLECTION_SEQ = "SEQ";

    private static final String KEY_R = "R";

    private final SettingsStorage storage;

    @Inject
    public ConfigurationVersions(SettingsStorage storage) {
        this.storage = storage;
    }


    /**
     * Only keys starting with "R" are read. Each stored string is deserialized as a
     * KeyValueString, and its SEQ value is kept as an int under the same key. For example, an
     * entry R1 whose string yields a SEQ of 5 produces key R1 with value 5. Entries without a SEQ
     * are skipped. A SEQ that is not numeric makes Integer.valueOf throw NumberFormatException.
     */
    protected String fillDataCollectionVersions(final String configurationSection) {
        SettingsStorageSection section = storage.getSection(configurationSection);
        KeyValueString versions = new KeyValueString();
        for (String key : section.keySet()) {
            String keyVal = section.get(key).getString().or("");
            if (key.startsWith(KEY_R)) {
                KeyValueString keys = new KeyValueString();
                keys.deserialize(keyVal);
                String val = keys.getString(DATA_COLLECTION_SEQ);
                if (!TextUtils.isEmpty(val)) {
                    versions.addKey(key, Integer.valueOf(val));
                }
            }
        }
        // Returns "" rather than an empty piped string when no versions were found.
        return versions.size() > 0 ? versions.asPipedString() : "";
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
