package net.quaritor.mobicontrol.datacollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Class to represent a set of distinct collected items and their watermarks.
 */
class CollectedItems {

    /**
     * Both watermarks are in bytes; the parser has already converted them from kilobytes.
     */
    private final long hiWatermark;
    private final long loWatermark;
    private final Set<CollectedItem> collectedItemsCollection;

    CollectedItems(final Set<CollectedItem> collectedItems, final long hiWatermark, final long loWatermark) {
        Assert.notNull(collectedItems, "collectedItems parameter can't be null.");

        this.hiWatermark = hiWatermark;
        this.loWatermark = loWatermark;

        // Copies the set, so later changes to the caller's set do not affect this instance.
        collectedItemsCollection = new HashSet<>(collectedItems);
    }

    /**
     * Creates {@link net.quaritor.mobicontrol.datacollection.CollectedItems} that equal to union of {@code items1} and {@code items2} with hi
     * and low watermarks of {@code items1}. Hi and low watermarks stores in the {@code hiWatermark} and {@code loWatermark} fields.
     * 
     * @param items1 - {@link net.quaritor.mobicontrol.datacollection.CollectedItems} to join
     * @param items2 - {@link net.quaritor.mobicontrol.datacollection.CollectedItems} to join
     * @return joined {@link net.quaritor.mobicontrol.datacollection.CollectedItems}
     */
    public static CollectedItems join(final CollectedItems items1, final CollectedItems items2) {
        // Duplicates collapse according to CollectedItem's equals and hashCode.
        Assert.notNull(items1, "items1 parameter can't be null.");
        Assert.notNull(items2, "items2 parameter can't be null.");
        Set<CollectedItem> joinedItems = new HashSet<CollectedItem>();
        joinedItems.addAll(items1.getItems());
        joinedItems.addAll(items2.getItems());

        // The watermarks of items2 are discarded, so argument order matters.
        return new CollectedItems(joinedItems, items1.getHiWatermark(), items1.getLoWatermark());
    }

    /**
     * Returns a read-only view; callers cannot change the item set.
     */
    public Set<CollectedItem> getItems() {
        return Collections.unmodifiableSet(collectedItemsCollection);
    }

    /**
     * Returns hi watermark value in bytes
     * 
     * @return - hi watermark value in bytes.
     */
    public long getHiWatermark() {
        return hiWatermark;
    }

    /**
     * get lo watermark value in bytes
     * 
     * @return - lo watermark value in bytes
     */
    public long getLoWatermark() {
        return loWatermark;
    }
}
