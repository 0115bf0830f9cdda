/*
 * Persists snapshots as named settings sections and reads them back. saveSnapshot builds a new
 * section holding one "id,rx,tx" text entry per id under the key "key"+id, then hands the whole
 * section to settings storage. loadSnapshot parses each entry into a TrafficStorageSnapshot, whose
 * total is entry 0. Both methods are synchronized on this instance.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.Nullable;

public class TrafficSnapshotStorage {
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    TrafficSnapshotStorage(final SettingsStorage settingsStorage, final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    @Nullable
    public synchronized TrafficSnapshotV loadSnapshot(String sectionName) {
        SettingsStorageSection section = settingsStorage.getSection(sectionName);
        TrafficDiffSnapshot snapshot = new TrafficStorageSnapshot(section.keySet().size());

        for (String key : section.keySet()) {
            String val = section.get(key).getString().or("");
            if (!TextUtils.isEmpty(val)) {
                String[] valArray = val.split(",");
                try {
                    // The id comes from the stored value itself, not from the key; a non-numeric
                    // field is logged and only that entry is skipped.
                    snapshot.update(Integer.parseInt(valArray[0]), Long.parseLong(valArray[1]), Long.parseLong(valArray[2]));
                } catch (NumberFormatException e) {
                    logger.error("[loadSnapshot] Problem parsing value " + val, e);
                }
            }
        }

        // An empty section yields null, which SnapshotDiffBase treats as having no previous
        // snapshot; a section whose entries all fail to parse still returns an empty snapshot.
        if (section.size() <= 0) snapshot = null;

        return snapshot;
    }

    public synchronized void saveSnapshot(String sectionName, TrafficSnapshotV curr) {
        SettingsStorageSection section = new SettingsStorageSection(sectionName);
        Map<Integer, ValRxTx> result = curr.getResults();
        for (Map.Entry<Integer, ValRxTx> entry : result.entrySet()) {
            ValRxTx rxTx = entry.getValue();
            // Entries whose rx plus tx is zero are not written; on load, at() reports them as zero
            // anyway.
            if (rxTx.rx() + rxTx.tx() > 0) {
                String val = entry.getKey().toString() + "," + rxTx.rx() + "," + rxTx.tx();
                section.put("key" + entry.getKey().toString(), StorageValue.fromString(val));
            }
        }

        settingsStorage.setSection(section);
    }

    public void deleteSnapshot(String sectionName) {
        settingsStorage.deleteSection(sectionName);
    }
}
