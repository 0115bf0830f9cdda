/*
 * Gives collectors a no-op cleanup and keeps the item passed to init, which subclasses read back
 * through getCollectedItem.
 */
package net.quaritor.mobicontrol.datacollection;

/**
 * Base class for collectors.
 */
public abstract class BaseCollector implements Collector {
    private CollectedItem collectedItem;

    @Override
    public void cleanup() {
    }

    @Override
    public void init(final CollectedItem collectedItem) {
        this.collectedItem = collectedItem;
    }

    protected CollectedItem getCollectedItem() {
        return collectedItem;
    }

}
