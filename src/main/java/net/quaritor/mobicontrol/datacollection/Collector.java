package net.quaritor.mobicontrol.datacollection;

/**
 * Base collector interface.
 *
 * @see CollectorException
 */
public interface Collector {
    /**
     * Collects value.
     *
     * @return {@link net.quaritor.mobicontrol.datacollection.CollectedData} with collected value and its type.
     * @throws CollectorException
     */
    CollectedData getCollectedData() throws CollectorException;

    /**
     * Releases or resets per-collection state; BaseCollector's default does nothing.
     */
    void cleanup();

    /**
     * Initialize collector
     * @param collectedItem
     */
    void init(CollectedItem collectedItem);
}
