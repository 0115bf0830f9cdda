/*
 * Tracks per-uid traffic differences for the active network and hands serialized usage to
 * collectors. start counts callers, registers for network-change messages on the first call, and
 * creates a diff for the requested type. stop undoes this at zero and deletes stored snapshots.
 * collectUsage folds new traffic into the diff of the currently detected type, then serializes and
 * resets the diff of the requested type. A network change fires the schedule listener and
 * refreshes the new type's diff. This class only adds to the uid set shared with every diff.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.ManualSubscription;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.jetbrains.annotations.Nullable;

/**
 * Monitor for network traffic.
 */
@ManualSubscription
public class NetworkTrafficProcessMonitor implements MessageListener {

    private static final int APP_COUNT = 100;
    private final Set<Integer> apps;

    /**
     * Each diff stays null until start is called with its type, and getFromType then returns null
     * for it.
     */
    private CellularSnapshotDiff cellularSnapshotDiff;
    private CellularSnapshotDiff cellularRoamingSnapshotDiff;
    private WiFiSnapshotDiff wifiSnapshotDiff;
    private TestSnapshotDiff testSnapshotDiff;

    private final PackageManager packageManager;
    private final NetworkTypeDetector networkTypeDetector;
    private final NetworkTrafficWrapper networkTrafficWrapper;
    private final Logger logger;
    private final NetworkTrafficSerializer networkTrafficSerializer;
    private final MessageBus messageBus;
    /**
     * Network type last detected. collectUsage charges traffic to this type's diff, not to the
     * type a collector asks for.
     */
    private NetworkInterfaceType type;
    /**
     * Number of start calls not yet matched by stop; the message listener is registered only while
     * it is positive.
     */
    private int startReferenceCounter;
    /**
     * Each start call replaces the listener, so the listener from the most recent start is the one
     * used on network changes.
     */
    private ScheduleListener listener;
    private final TrafficSnapshotStorage storage;

    @Inject
    public NetworkTrafficProcessMonitor(final PackageManager packageManager,
                                        final NetworkTypeDetector networkTypeDetector,
                                        final NetworkTrafficWrapper networkTrafficWrapper,
                                        final Logger logger,
                                        final NetworkTrafficSerializer networkTrafficSerializer,
                                        final MessageBus messageBus,
                                        final TrafficSnapshotStorage storage) {

        this.packageManager = packageManager;
        this.networkTypeDetector = networkTypeDetector;
        this.networkTrafficWrapper = networkTrafficWrapper;
        this.logger = logger;
        this.networkTrafficSerializer = networkTrafficSerializer;
        this.messageBus = messageBus;
        this.storage = storage;
        this.apps = new HashSet<Integer>(APP_COUNT);
    }

    public synchronized void start(final NetworkInterfaceType type, final ScheduleListener listener) {

        this.listener = listener;

        startReferenceCounter++;
        logger.debug("[dc][NetworkTrafficProcessMonitor][start] counter[%d]", startReferenceCounter);
        logger.debug("[dc][NetworkTrafficProcessMonitor][start] init");
        this.type = networkTypeDetector.detectNetworkType();

        addNewUserIdToCollectedApps();

        // Registering only on the first start keeps repeated start calls from subscribing this
        // listener more than once.
        if (startReferenceCounter == 1) {
            messageBus.registerListener("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED", this);

        }
        // Calling start again with a type that already has a diff replaces it with a new one and
        // runs its first calculation.
        createFromType(type);
    }

    /**
     * The NetworkTrafficProcessMonitor should only stops when no collectors are running.
     */
    public synchronized void stop() {

        // Calls must pair with start. Cleanup runs only when the count returns exactly to zero.
        startReferenceCounter--;
        if (startReferenceCounter == 0) {
            messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED", this);
            // The stored snapshots of the three real interfaces are removed once no collector
            // remains.
            storage.deleteSnapshot(TrafficSnapshotConst.CELLULAR_STORAGE_NAME);
            storage.deleteSnapshot(TrafficSnapshotConst.CELLULAR_ROAMING_STORAGE_NAME);
            storage.deleteSnapshot(TrafficSnapshotConst.WIFI_STORAGE_NAME);
        }
        logger.debug("[dc][NetworkTrafficProcessMonitor][stop] counter[%d]", startReferenceCounter);
        logger.debug("[dc][NetworkTrafficProcessMonitor] done");
    }

    /**
     * Create a snapshot and calculates the difference so far
     *
     * @param dcType the type of the interface
     */
    public synchronized SotiDataBuffer collectUsage(final NetworkInterfaceType dcType) throws CollectorException {

        logger.debug("[dc][NetworkTrafficProcessMonitor] collectUsage [%s]", dcType);
        // The installed-app list is re-read so that uids of apps installed since the last call are
        // included.
        addNewUserIdToCollectedApps();
        SotiDataBuffer buffer = new SotiDataBuffer();
        final Set<Integer> appIds = apps;
        final SnapshotDiffBase diff = getFromType(type);

        // Null when start never created a diff for the current network; no new traffic is then
        // folded in.
        if (diff != null) {
            diff.calculateDifference(appIds);
        }

        // A CellularLocal request writes both local and roaming records. A CellularInRoaming
        // request writes only roaming records.
        if (dcType == NetworkInterfaceType.CellularLocal) {
            serializeData(buffer, cellularSnapshotDiff, appIds, NetworkInterfaceType.CellularLocal);
            serializeData(buffer, cellularRoamingSnapshotDiff, appIds, NetworkInterfaceType.CellularInRoaming);
        } else {
            serializeData(buffer, getFromType(dcType), appIds, dcType);
        }

        return buffer;
    }

    /**
     * A null diff writes nothing. reset runs in finally, so it happens whether serialization
     * succeeds or throws; an IOException is rethrown as CollectorException.
     */
    private void serializeData(final SotiDataBuffer buffer, final SnapshotDiffBase dcDiff, final Set<Integer> appIds, final NetworkInterfaceType dcType) throws CollectorException {
        if (dcDiff != null) {
            try {
                final TrafficSnapshotV snapshot = dcDiff.getDifference();
                buffer.append(networkTrafficSerializer.serializeCollectedData(appIds, snapshot, dcType));
            } catch (IOException ie) {
                throw new CollectorException(ie);
            } finally {
                dcDiff.reset();
            }
        }
    }

    private void createFromType(final NetworkInterfaceType type) {

        // Each branch creates a new diff and runs calculateDifference once at once. A null type
        // throws NullPointerException at the switch.
        switch (type) {
            case CellularLocal:
                cellularSnapshotDiff = new CellularSnapshotDiff(apps, networkTrafficWrapper, storage, TrafficSnapshotConst.CELLULAR_STORAGE_NAME);
                cellularSnapshotDiff.calculateDifference(apps);
                break;
            case CellularInRoaming:
                cellularRoamingSnapshotDiff = new CellularSnapshotDiff(apps, networkTrafficWrapper, storage, TrafficSnapshotConst.CELLULAR_ROAMING_STORAGE_NAME);
                cellularRoamingSnapshotDiff.calculateDifference(apps);
                break;
            case WiFi:
                wifiSnapshotDiff = new WiFiSnapshotDiff(apps, networkTrafficWrapper, storage);
                wifiSnapshotDiff.calculateDifference(apps);
                break;
            case Test:
                testSnapshotDiff = new TestSnapshotDiff(apps, storage, TrafficSnapshotConst.CELLULAR_ROAMING_STORAGE_NAME);
                testSnapshotDiff.calculateDifference(apps);
                break;
            default:
                logger.error("unable to create handler. Unsupported interface type [%s]", type);
        }
    }

    @Nullable
    private SnapshotDiffBase getFromType(final NetworkInterfaceType type) {
        SnapshotDiffBase diff = null;
        // A null type, such as when collectUsage runs before any start, throws
        // NullPointerException here instead of returning null.
        switch (type) {
            case CellularLocal:
                diff = cellularSnapshotDiff;
                break;
            case CellularInRoaming:
                diff = cellularRoamingSnapshotDiff;
                break;
            case WiFi:
                diff = wifiSnapshotDiff;
                break;
            case Test:
                diff = testSnapshotDiff;
                break;
            default:
                logger.error("dcDiff should never be null. unsupported type [%s]", type);

        }
        return diff;
    }

    /**
     * Add installed applications to the set of managed id's.
     * <p/>
     * The managed id's are used to filter which applications we want to record.
     */
    private void addNewUserIdToCollectedApps() {
        // The local list shadows the field, so the field is reached through this.apps. Uid 0 is
        // added even though it belongs to no installed application.
        final List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);

        //add the "0" userid. Used by android os for the kernel
        if (!this.apps.contains(0)) {
            this.apps.add(0);
        }

        for (final ApplicationInfo app : apps) {
            final int appUid = app.uid;
            if (!this.apps.contains(appUid)) {
                this.apps.add(appUid);
            }
        }
    }

    public synchronized void onNetworkStatusChanged(final Message message) {

        final NetworkInterfaceType before = this.type;
        final NetworkInterfaceType after = networkTypeDetector.detectNetworkType();
        logger.debug("[dc][NetworkTrafficProcessMonitor] onNetworkStatusChanged changed old type %s new type %s", before, after);

        // When the type is unchanged, nothing happens. Otherwise the listener runs while this.type
        // still holds the previous type, and the field is updated only after the new type's diff
        // is refreshed.
        if (before != after) {
            if (listener == null) {
                logger.error("[dc][NetworkTrafficProcessMonitor] listener should not be null");
            } else {
                listener.onSchedule();
            }

            SnapshotDiffBase diffBase = getFromType(after);
            if (diffBase != null) {
                diffBase.refresh();
            }


            this.type = after;
        }
        logger.debug("[dc][NetworkTrafficProcessMonitor] onNetworkStatusChanged end");
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // Delegates to the synchronized handler, so message delivery is serialized with start,
        // stop and collectUsage.
        onNetworkStatusChanged(message);
    }
}
