/*
 * Runs one collection each time its schedule fires. It asks the collector for a value and wraps
 * it, with the item and rule ids, into a record. It saves the record, then runs a storage cleanup
 * bounded by the watermark fixed at construction. Removal from the schedule triggers the
 * collector's own cleanup.
 */
package net.quaritor.mobicontrol.datacollection;

import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

public class ScheduleCollectionListener implements ScheduleListener {

    private final CollectedItem item;
    private final Collector collector;
    private final CollectedDataStorage collectedDataStorage;
    private final Logger logger;
    private final long watermark;

    ScheduleCollectionListener(CollectedItem item, Collector collector, CollectedDataStorage collectedDataStorage, Logger logger, long watermark) {
        this.item = item;
        this.collector = collector;
        this.collectedDataStorage = collectedDataStorage;
        this.logger = logger;
        this.watermark = watermark;
    }

    @Override
    public synchronized void onSchedule() {
        try {
            final CollectedData collectedData = collector.getCollectedData();
            final CollectedDataRecord record = new CollectedDataRecord(item.getId(), item.getRuleId(), collectedData.getType(), collectedData.getData());
            // A record whose buffer has zero length is neither saved nor used to trigger cleanup.
            if (record.hasData()) {
                collectedDataStorage.save(record);
                collectedDataStorage.cleanup(record, watermark);
            }
        } catch (CollectorException e) {
            // The failure is logged and swallowed, so nothing is stored for this firing.
            logger.warn("[dc][ScheduleCollectionListener][onSchedule] - Couldn't collect item [%s]. %s", item, e);
        }
    }

    @Override
    public void onRemove() {
        logger.debug("[ScheduleCollectionListener][onRemove][item: %s] - cleaning up", item);
        collector.cleanup();
    }
}
