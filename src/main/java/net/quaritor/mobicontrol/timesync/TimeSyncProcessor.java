/*
 * Feature processor that turns the stored time-sync configuration into device actions. The apply,
 * wipe and device-config paths each submit a task to the execution pipeline. Applying first stops
 * any running monitor, then acts on the server type: SNTP starts a TimeSyncMonitor, DS sets the
 * time zone and time from storage, and UNKNOWN leaves settings alone. Wiping stops the monitor,
 * turns the time-sync options off and cleans storage.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.util.TimeZone;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class TimeSyncProcessor implements FeatureProcessor {
    private final TimeSyncManager timeSyncManager;
    private final TimeSyncStorage timeSyncStorage;
    private final Logger logger;
    private final TimeService timeService;
    private final ExecutionPipeline executionPipeline;

    /**
     * This is the active SNTP monitor, or null. It is only read and replaced inside tasks
     * submitted to executionPipeline.
     */
    private TimeSyncMonitor listener;

    @Inject
    public TimeSyncProcessor(@NotNull final TimeSyncManager timeSyncManager,
                             @NotNull final TimeSyncStorage timeSyncStorage,
                             @NotNull final Logger logger,
                             @NotNull final TimeService timeService,
                             @NotNull final ExecutionPipeline executionPipeline) {
        this.timeSyncManager = timeSyncManager;
        this.timeSyncStorage = timeSyncStorage;
        this.logger = logger;
        this.timeService = timeService;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public void apply() {
        // The work is queued on the pipeline rather than done on the caller's thread.
        this.executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        });
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        this.executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The monitor is stopped before the options are disabled and storage is cleaned,
                // so no sync can run on cleared settings.
                stopTimeSyncMonitorIfExists();
                enableTimeSyncOptions(false);
                timeSyncStorage.clean();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
    }

    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void reapplyFromDeviceConfig(final Message message) {
        this.executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                updateStorageFromMessage(message);
                doApply();
            }
        });
    }

    public void updateTime(final long timeToSync) {
        timeSyncManager.updateTime(timeToSync);
    }

    public void updateTimeZone(final String zoneId, final String zoneName) {
        // An unrecognised id falls back to a match by display name, so the id passed to the
        // manager can differ from zoneId.
        final TimeZone timeZone = findTimeZoneByIdAndName(zoneId, zoneName);
        timeSyncManager.updateTimeZone(timeZone.getID());
    }

    private void doApply() {
        logger.info("[timesync][TimeSyncProcessor][apply]");
        // Any previous monitor is stopped on every apply, including UNKNOWN, so changing the type
        // to UNKNOWN ends SNTP syncing.
        stopTimeSyncMonitorIfExists();

        final ServerType serverType = timeSyncStorage.getServerType();
        logger.debug("[timesync][TimeSyncProcessor][apply] ServerType=%s", serverType.toString());

        // The system time-sync options are enabled for every known server type, before the
        // type-specific step runs.
        if (serverType != ServerType.UNKNOWN) {
            enableTimeSyncOptions(true);
        }
        switch (serverType) {
            case UNKNOWN:
                break;
            case SYNC_USING_SNTP_SERVERS:
                startSntpMonitor();
                break;
            case SYNC_USING_DS:
                updateTimeFromDS();
                break;
            default:
                break;
        }
    }

    private void startSntpMonitor() {
        // A fresh monitor and SntpClient are built from the current storage values, so a changed
        // period or server takes effect on the next apply.
        listener = new TimeSyncMonitor(timeSyncStorage.getSyncTimePeriod(),
                timeSyncStorage.getSyncTimeOnErrorPeriod(),
                timeSyncStorage.getPrimarySntpServer(),
                timeSyncStorage.getSecondarySntpServer(),
                logger,
                this,
                new SntpClient(logger, timeService)
        );
        listener.onSchedule();
    }


    private void updateTimeFromDS() {
        // The time zone is changed only when storage says it is needed, and before the time is
        // set.
        if (timeSyncStorage.needToUpdateTimeZone()) {
            final String timeZone = timeSyncStorage.getTimeZoneId();
            final String timeZoneName = timeSyncStorage.getTimeZoneDisplayName();
            this.updateTimeZone(timeZone, timeZoneName);
        }
        final long timeToSync = timeSyncStorage.getTimeToSync();
        // A stored time of 0 skips the time update.
        if (timeToSync != 0) {
            updateTime(timeToSync);
        }
    }

    private void updateStorageFromMessage(Message message) {
        // The "settings" extra is parsed as a key/value string and handed to storage.
        final String settingsRaw = message.getExtraData().getString("settings");
        final KeyValueString settings = new KeyValueString(settingsRaw);
        timeSyncStorage.storeFromConfigMessage(settings);
    }

    private void stopTimeSyncMonitorIfExists() {
        if (listener != null) {
            listener.stop();
            listener = null;
        }
    }

    private void enableTimeSyncOptions(final boolean state) {
        logger.debug("[timesync][TimeSyncProcessor][enableTimeSyncOptions] resetting system time sync options, new state: %s", state);
        timeSyncManager.setTimeSyncState(state);
    }

    private TimeZone findTimeZoneByIdAndName(final String zoneId, final String zoneName) {
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        // TimeZone.getTimeZone returns GMT for an id it cannot parse, and an empty id gives that
        // same zone. Matching it here therefore detects an unknown zoneId. An id that itself
        // resolves to GMT also takes this path.
        final String defaultTimeZoneId = TimeZone.getTimeZone("").getID();

        if (defaultTimeZoneId.equals(timeZone.getID())) {
            final String[] ids = TimeZone.getAvailableIDs();
            boolean found = false;
            for (final String id : ids) {
                final TimeZone zone = TimeZone.getTimeZone(id);
                final String currentZoneDisplayName = zone.getDisplayName();
                // The first zone in getAvailableIDs order whose display name contains zoneName
                // wins. For example, a zoneName of "Pacific Standard" would match the first
                // Pacific zone listed.
                if (currentZoneDisplayName.contains(zoneName)) {
                    timeZone = zone;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // When no display name matches, the device's current default zone is used.
                timeZone = TimeZone.getDefault();
            }
        }

        return timeZone;
    }
}
