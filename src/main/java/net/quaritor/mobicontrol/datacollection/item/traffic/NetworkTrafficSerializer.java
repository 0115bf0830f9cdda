/*
 * Turns a per-uid traffic difference into a buffer of records, one for each application id with
 * nonzero traffic. normalizeCollectedData maps uids to ids through AppInfoHelper and sums uids
 * that share an id. serializeCollectedData then writes one record per map entry. lastWrittenTime
 * persists across calls so that no two records share a timestamp. This makes an instance stateful;
 * the monitor calls it only from synchronized methods.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.DataCollectionUtils;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.TimeService;

public class NetworkTrafficSerializer implements NetworkTrafficProcessMonitorCallback {

    private final Logger logger;
    private final TimeService timeService;
    private final AppInfoHelper appInfoHelper;

    /**
     * Starts at 0 and persists across calls, so records from successive calls also get distinct
     * times.
     */
    private long lastWrittenTime = 0;

    /**
     * Constructor for serializer.
     *
     * @param logger        logger
     * @param timeService   timeservice
     * @param appInfoHelper application info helper
     */
    @Inject
    public NetworkTrafficSerializer(final Logger logger,
                                    final TimeService timeService,
                                    final AppInfoHelper appInfoHelper) {
        this.logger = logger;
        this.timeService = timeService;
        this.appInfoHelper = appInfoHelper;
    }

    /**
     * Serialize the app records.
     *
     * @param appIds      collected application information.
     * @param snapshot total difference record for the applications
     * @param type     interface type
     * @return Serialized data container
     */
    @Override
    public SotiDataBuffer serializeCollectedData(final Set<Integer> appIds,
                                                 final TrafficSnapshotV snapshot,
                                                 final NetworkInterfaceType type) throws IOException {

        final SotiDataBuffer buffer = new SotiDataBuffer();
        int count = 0;

        // Records are written in HashMap order, one per application id, not one per uid.
        final Map<String, ValRxTx> normalizedSnapshot = normalizeCollectedData(appIds, snapshot);
        for (Map.Entry<String, ValRxTx> entry : normalizedSnapshot.entrySet()) {
            buffer.append(serializeEntry(entry.getKey(), entry.getValue(), type));
            count++;
        }
        logger.info("[dc][NetworkTrafficSerializer] count[%s] records have been collected", count);

        return buffer;
    }

    /**
     * Uids with no traffic are skipped. Example: uid 1000 with rx 100/tx 50 and uid 0 with rx
     * 20/tx 0 both map to "system" and merge into rx 120, tx 50.
     */
    protected Map<String, ValRxTx> normalizeCollectedData(final Set<Integer> appIds, final TrafficSnapshotV snapshot) {
        final Map<String, ValRxTx> normalSnapshot = new HashMap<String, ValRxTx>(appIds.size());
        for (int uid : appIds) {
            ValRxTx sum = snapshot.at(uid);
            long appRx = sum.rx();
            long appTx = sum.tx();

            if (appRx + appTx > 0) {
                final String packageName = appInfoHelper.getApplicationId(uid);

                if (normalSnapshot.containsKey(packageName)) {
                    final ValRxTx rxTx = normalSnapshot.get(packageName);
                    sum = getValRxTx(sum, rxTx, packageName);
                }


                normalSnapshot.put(packageName, sum);
            }

        }
        return normalSnapshot;
    }


    private SotiDataBuffer serializeEntry(final String packageName, final ValRxTx val, final NetworkInterfaceType type) throws IOException {
        final SotiDataBuffer buf = new SotiDataBuffer();
        // calculate the timestamp, we want all records to have a different timestamp, 1 second different is not possible
        // at run time, so we make it a millisecond different;
        long currentTime;
        // Polls the clock, yielding the thread, until the value differs from the last written
        // time. Two records requested within millisecond 1000 get 1000 and a later value such as
        // 1001.
        do {
            currentTime = timeService.getCurrentTime();
            if(currentTime == lastWrittenTime){
                Thread.yield();
            }
        } while (lastWrittenTime == currentTime);


        final long totalRxDiff = val.rx();
        final long totalTxDiff = val.tx();

        serializeRecord(buf, currentTime, totalRxDiff, totalTxDiff, type, packageName);

        logger.debug("[dc][NetworkTrafficSerializer] collected [%s] rx[%s] tx[%s] time[%s]", packageName, totalRxDiff, totalTxDiff, currentTime);

        lastWrittenTime = currentTime;
        return buf;
    }

    /**
     * The field order is fixed: time, tx, rx, numeric interface code, interface name, application
     * id. Tx is written before rx even though the parameters list rx first.
     */
    private void serializeRecord(final SotiDataBuffer buf, final long currentTime, final long totalRxDiff, final long totalTxDiff, final NetworkInterfaceType type, final String applicationId) throws IOException {
        final String inferenceName = type.name();
        DataCollectionUtils.serializeTime(currentTime, buf);
        buf.writeLong(totalTxDiff);
        buf.writeLong(totalRxDiff);
        buf.writeInt(type.toDsValue());
        buf.writeString(inferenceName);
        buf.writeString(applicationId);
    }

    private ValRxTx getValRxTx(final ValRxTx tx, final ValRxTx packageUsage, final String packageName) {
        ValRxTx val = tx;

        final long appRx = tx.rx();
        final long appTx = tx.tx();

        final long packageRx = packageUsage.rx();
        final long packageTx = packageUsage.tx();

        // Values are combined only when the stored entry has traffic; otherwise the current uid's
        // totals replace it.
        if (packageTx + packageRx > 0) {
            logger.debug("[dc][NetworkTrafficSerializer] combining data for package: %s: [%d][%d]", packageName, appRx, appTx);
            val = new ValRxTx(packageRx + appRx, packageTx + appTx);
        }

        return val;
    }

}
