/*
 * Coordinates data collection. On the post-startup message or a restart, it cancels the schedules
 * registered last time and reads all rules from CollectedItemsStorage. For each item it then
 * creates a collector, builds a ScheduleCollectionListener that stores results through
 * CollectedDataStorage, and registers the item's schedule. An agent-wipe message cancels the
 * schedules and deletes every stored record, but it does not start collection again.
 * activeSchedules is the state that links start to stop, and the lifecycle methods synchronize on
 * the engine so these steps do not interleave.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.datacollection.item.CollectorFactory;
import net.quaritor.mobicontrol.datacollection.item.NetTrafficCollector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.Schedule;

import org.jetbrains.annotations.NotNull;

/**
 * Entity is responsible for data collection.
 */
@Subscriber
public class DataCollectionEngine {
    private final CollectedItemsStorage storage;
    private final Logger logger;
    private final CollectedDataStorage collectedDataStorage;
    private final CollectorFactory collectorFactory;
    private final CollectionScheduler collectionScheduler;
    /**
     * Holds the schedules registered by the latest start. start replaces the list and stop only
     * reads it, so stop cancels exactly what the last start added.
     */
    private List<Schedule> activeSchedules;

    @Inject
    public DataCollectionEngine(@NotNull final CollectedItemsStorage storage, @NotNull final Logger logger,
            @NotNull final CollectionScheduler collectionScheduler,
            @NotNull final CollectedDataStorage collectedDataStorage, @NotNull final CollectorFactory collectorFactory) {
        this.storage = storage;
        this.logger = logger;
        this.collectedDataStorage = collectedDataStorage;
        this.collectorFactory = collectorFactory;
        this.collectionScheduler = collectionScheduler;
        activeSchedules = new LinkedList<>();
    }

    public Set<CollectedItem> getCollectedItemsForDataCollection() {
        return storage.getCollectedItemsForDataCollection();
    }

    public Set<CollectedItem> getCollectedItemsForTem() {
        return storage.getAllTemCollectedItems();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void onAgentWipe(final Message message) throws MessageListenerException {
        // The schedules are cancelled before the delete, so the cancelled schedules start no more
        // collections after the table is emptied.
        stop();
        removeAllStoredData();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onAppStarted(final Message message) throws MessageListenerException {
        restart();
    }

    private synchronized void removeAllStoredData() {
        logger.debug("[DataCollectionEngine][removeAllStoredData] - begin");

        collectedDataStorage.removeAllData();

        logger.debug("[DataCollectionEngine][removeAllStoredData] - end");
    }

    public void removeData(final int itemId, final int ruleId, final long time) {
        // Deletes this item's records for the rule created before the given time. The storage logs
        // a warning when nothing matched.
        collectedDataStorage.removeData(itemId, ruleId, time);
    }

    public List<CollectedDataRecord> getCollectedDataForItem(final CollectedItem item) {
        return collectedDataStorage.getCollectedDataForItem(item);
    }

    public synchronized void restart() {
        // stop has to run first. start overwrites activeSchedules, so calling start first would
        // leave the old schedules registered and never cancelled.
        stop();
        start();
    }

    /**
     * Reads list of {@link CollectedItems} from storage and schedules {@link CollectedItem} for execution.
     *
     */
    private synchronized void start() {
        logger.debug("[DataCollectionEngine][start] - begin");
        activeSchedules = new LinkedList<>();

        for (final CollectedItems collectedItems : storage.get()) {
            for (final CollectedItem collectedItem : collectedItems.getItems()) {
                // A new collector is created for each item id, so items do not share collector
                // instances.
                final Collector collector = collectorFactory.create(collectedItem.getId());
                final ScheduleCollectionListener scheduleCollectionListener = createListener(collectedItems, collectedItem,
                        collector);

                // Only a NetTrafficCollector is given the listener directly, and it gets it before
                // init.
                if (collector instanceof NetTrafficCollector) {
                    ((NetTrafficCollector)collector).setListener(scheduleCollectionListener);
                }
                // init runs before scheduling, so the collector already holds its item when the
                // first scheduled run can fire.
                collector.init(collectedItem);
                collectionScheduler.schedule(collectedItem.getSchedule(), scheduleCollectionListener);
                // The schedule is recorded even when CollectionScheduler skipped it for having no
                // future run. cancel then finds no id and does nothing.
                activeSchedules.add(collectedItem.getSchedule());
            }
        }
        logger.debug("[DataCollectionEngine][start] - end");
    }

    /** Method removes all scheduled items from scheduler / scheduled collection jobs. */
    private synchronized void stop() {
        logger.debug("[DataCollectionEngine][stop] - begin");
        for (final Schedule schedule : activeSchedules) {
            collectionScheduler.cancel(schedule);
        }
        logger.debug("[DataCollectionEngine][stop] - end");
    }

    /**
     * Creates schedule listener for collection items.
     *
     * @param collectedItems - {@link CollectedItems} items that have lo and hi watermarks
     * @param collectedItem - {@link CollectedItem} item to be monitored
     * @param collector - {@link Collector} collector of data to perform actions on schedule events
     * @return a proper instance of {@link ScheduleCollectionListener} for the collection item
     */
    private ScheduleCollectionListener createListener(final CollectedItems collectedItems, final CollectedItem collectedItem,
            final Collector collector) {
        // Only the group's low watermark, in bytes, reaches the listener. That is the byte limit
        // CollectedDataStorage.cleanup takes to work out the maximum record count.
        return new ScheduleCollectionListener(collectedItem, collector, collectedDataStorage, logger,
                collectedItems.getLoWatermark());
    }
}
