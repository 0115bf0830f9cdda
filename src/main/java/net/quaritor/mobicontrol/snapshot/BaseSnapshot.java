/*
 * Builds the key/value snapshot that is written to the stream from a map of SnapshotItems. update
 * fills a new snapshot: SnapshotID and every item marked for partial snapshots are always
 * included, and the rest only when their value differs from the previous fill. serialize then logs
 * and writes that string and advances the id, so update must run before each serialize. clear
 * forgets the previous values so the next fill sends everything. getSystemSnapshot separately
 * builds a full listing of every item.
 */
package net.quaritor.mobicontrol.snapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

abstract class BaseSnapshot implements Snapshot {

    static final String SN_SEQNO = "SnapshotID";

    private final MemoryInfo memoryInfo;

    private final Logger logger;

    /**
     * Keyed by the names bound in BaseSnapshotModule; getSystemSnapshot reuses those keys as
     * fallback keys.
     */
    private final Map<String, SnapshotItem> items;

    private int snapshotId;

    private KeyValueString snapshotString;

    /**
     * Holds only the non-partial items from the last fill and serves as the baseline for the diff.
     */
    private KeyValueString previousSnapshot;

    protected BaseSnapshot(@NotNull final Map<String, SnapshotItem> items,
                        @NotNull final Logger logger,
                        @NotNull final MemoryInfo memoryInfo) {
        Assert.notNull(items, "items could not be null");
        Assert.notNull(logger, "logger cannot be null");
        this.memoryInfo = memoryInfo;
        this.logger = logger;
        this.items = items;
        this.snapshotString = new KeyValueString();
        this.previousSnapshot = new KeyValueString();
    }

    @Override
    public void serialize(SotiDataBuffer stream) throws IOException {
        printSnapshot(snapshotString);
        stream.writeString(snapshotString.serialize());
        // The id advances only after a successful write; if writeString throws, it stays put. The
        // next fill stamps the new value.
        snapshotId++;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GenericSnapshot [snapshotId=")
                .append(snapshotId)
                .append(", snapshotString=")
                .append(snapshotString)
                .append(']');
        return builder.toString();
    }

    @Override
    public void clear(boolean clearSnapshotId) {
        if (clearSnapshotId) snapshotId = 0;
        // Emptying the baseline makes every non-partial item count as new on the next fill.
        previousSnapshot.empty();
    }

    @Override
    public void update() {
        fill();
    }

    @Override
    public KeyValueString getSystemSnapshot() {
        KeyValueString newSnapshot = new KeyValueString();
        for (Map.Entry<String, SnapshotItem> item : items.entrySet()) {
            int count = newSnapshot.getCount();
            try {
                item.getValue().add(newSnapshot);
            } catch (SnapshotItemException e) {
                getLogger().error(String.format("fix me [%s]", item.getKey()), e);
            }

            int newCount = newSnapshot.getCount();
            // An item that threw or added nothing leaves the count unchanged, so its map key gets
            // not_available. For example, BatteryLevel without battery data yields
            // Power=not_available.
            if (newCount == count) {
                newSnapshot.addString(item.getKey(), "not_available");
            }
        }
        return newSnapshot;
    }

    protected Logger getLogger() {
        return logger;
    }

    private void fill() {
        KeyValueString persistentString = new KeyValueString();
        persistentString.addInt(SN_SEQNO, snapshotId);
        KeyValueString newSnapshot = new KeyValueString();
        // Refreshed once per fill, before any item is polled.
        memoryInfo.refresh();

        for (SnapshotItem item : items.values()) {
            if (item.isNeededForPartialSnapshot()){
                try {
                    item.add(persistentString);
                } catch (SnapshotItemException e) {
                    logger.warn("Unable to add SnapshotItem: " + item.toString(), e);
                }
            } else {
                try {
                    item.add(newSnapshot);
                } catch (SnapshotItemException e) {
                    logger.warn("Unable to add SnapshotItem: " + item.toString(), e);
                }
            }
        }
        persistentString.append(getDiffSnapshot(newSnapshot, previousSnapshot));
        // The full new set becomes the baseline, not just the diff, so values left unchanged can
        // still be compared next time.
        previousSnapshot = newSnapshot;
        this.snapshotString = persistentString;
    }

    private void printSnapshot(KeyValueString changes) {
        final List<String> sortedList = new ArrayList<>();
        getLogger().debug("Snapshot:");

        for (Map.Entry<String, Object> item : changes.getHashtable().entrySet()) {
            sortedList.add(String.format("\t%s=%s", item.getKey(), item.getValue()));
        }
        Collections.sort(sortedList);
        for (final String message : sortedList) {
            getLogger().debug(message);
        }

    }

    private static KeyValueString getDiffSnapshot(KeyValueString newValue, KeyValueString oldValue) {
        KeyValueString result = new KeyValueString();
        Map<String, Object> mapOld = oldValue.getHashtable();
        Set<Map.Entry<String, Object>> s = newValue.getHashtable().entrySet();
        // Keys present only in the old map are never reported, so a value that disappears is not
        // signalled. Example: old Power=80 and new Power=80 is dropped, while new Power=79, or a
        // key absent before, is kept.
        for (Map.Entry<String, Object> item : s) {
            Object valObj = mapOld.get(item.getKey());
            String newVal = item.getValue().toString();
            String key = item.getKey();
            if (valObj == null) {
                result.addKey(key, item.getValue());
            } else {
                String val = valObj.toString();
                Assert.notNull(val, String.format("val cannot be null [%s]", key));
                Assert.notNull(newVal, "newVal cannot be null");
                // Values are compared by their toString text, so an int 5 and a string "5" count
                // as equal.
                if (!val.equals(newVal)) {
                    result.addKey(key, item.getValue());
                }
            }
        }
        return result;
    }
}
