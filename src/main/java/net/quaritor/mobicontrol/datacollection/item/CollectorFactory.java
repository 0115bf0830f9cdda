package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Creates collector to the specific item.
 */
public class CollectorFactory {
    /**
     * Maps item ids to collector providers. Built-in collectors use negative ids, for example -1
     * for battery.
     */
    private final Map<Integer, Provider<Collector>> collectors;

    private final Provider<CustomDataCollector> customDataCollectorProvider;

    private final Logger logger;

    @Inject
    public CollectorFactory(Map<Integer, Provider<Collector>> collectors, Provider<CustomDataCollector> customDataCollectorProvider,
                            Logger logger) {
        this.collectors = collectors;
        this.customDataCollectorProvider = customDataCollectorProvider;
        this.logger = logger;
    }

    /**
     * Creates proper item collector specifying by corresponded itemId.
     * Positive ids are custom data items; unknown ids get a {@link NullCollector}.
     *
     * @param itemId item id
     * @return corresponded item collector
     */
    public Collector create(final int itemId) {
        logger.debug("[CollectorFactory][get] - begin - itemId: %s", itemId);
        final Collector collector;
        // Positive ids are tested first, so a positive key in the map is never used.
        if (isCustomDataItem(itemId)) {
            collector = customDataCollectorProvider.get();
        } else if (collectors.containsKey(itemId)) {
            collector = collectors.get(itemId).get();
        } else {
            // Ids that are unknown and not positive, including 0, get a NullCollector, so create()
            // never returns null.
            collector = new NullCollector();
        }
        logger.debug("[CollectorFactory][get] - end - collector: %s", collector);
        return collector;
    }

    private static boolean isCustomDataItem(final int itemId) {
        // Zero is not a custom item id.
        return itemId > 0;
    }
}
