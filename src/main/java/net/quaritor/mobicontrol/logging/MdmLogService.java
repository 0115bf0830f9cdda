/*
 * Drives the device LogManager for two log types, console and file, and for the scheduled copy of
 * the log file. removeLog turns both types off and drops the copy schedule. configure enables each
 * type the settings ask for and sets its level; for file logging it may add a schedule whose
 * listener calls saveLog on each tick. Each LogManager status is only decoded into a debug
 * message, so a failed step does not stop the steps after it.
 */
package net.quaritor.mobicontrol.logging;

import android.app.enterprise.LogManager;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.Scheduler;

public class MdmLogService {
    /**
     * One fixed schedule id, so removeLog can find and drop the schedule that configureFileLog
     * added.
     */
    private static final String MDM_LOG_SCHEDULE_ID = MdmLogService.class.getSimpleName();

    private final Scheduler scheduler;

    private final Logger logger;

    @Inject
    public MdmLogService(final Scheduler scheduler, final Logger logger) {
        this.scheduler = scheduler;
        this.logger = logger;
    }

    public void removeLog() {
        logger.debug("[MdmLogService][removeLog] Disabling all logging");

        // 1 - console log, 2 - file log
        LogManager.disableLogging(1);
        LogManager.disableLogging(2);

        if (scheduler.exists(MDM_LOG_SCHEDULE_ID)) {
            logger.debug("[MdmLogService][removeLog] Disabling log file copy schedule");
            scheduler.remove(MDM_LOG_SCHEDULE_ID);
        }
    }

    public void configure(final MdmLogSettings config) {
        // Console and file settings are handled independently; one being off does not affect the
        // other.
        if (config.isConsoleLogEnabled()) {
            configureConsoleLog(config);
        } else {
            logger.debug("[MdmLogService][configure] Console logging is not enabled");
        }


        if (config.isFileLogEnabled()) {
            configureFileLog(config);
        } else {
            logger.debug("[MdmLogService][configure] File logging is not enabled");
        }
    }

    public int saveLog(final String path) throws FileNotFoundException {
        final File logOut = new File(path);
        ParcelFileDescriptor pfd = null;

        try {
            // Create plus truncate means an existing destination file is emptied and overwritten,
            // not appended to.
            pfd = ParcelFileDescriptor.open(logOut, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE);

            return LogManager.copyLogs(pfd);
        } finally {
            // Runs whether copyLogs returns or throws; pfd is still null if open itself failed.
            closeFileDescriptor(pfd);
        }
    }

    private void closeFileDescriptor(final ParcelFileDescriptor pfd) {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (final IOException e) {
                // Logged rather than thrown, so a failure to close cannot replace the return value
                // or an exception already leaving the try.
                logger.error("Exception", e);
            }
        }
    }

    private void configureFileLog(final MdmLogSettings config) {
        int status = LogManager.enableLogging(2);

        logger.debug("[MdmLogService][configure] Enabling file logging, %s", MdmLogErrorResolver.decodeStatus(status));

        status = LogManager.setLogLevel(2, config.getFileLogLevel());
        logger.debug("[MdmLogService][configure] Setting file log level, %s", MdmLogErrorResolver.decodeStatus(status));

        // File logging stays enabled at its new level even when no copy schedule is set up here.
        if (TextUtils.isEmpty(config.getFileCopySchedule()) || TextUtils.isEmpty(config.getDestinationFile())) {
            logger.debug("[MdmLogService][configure] Log grabbing schedule or file path are not set");
            return;
        }

        final Optional<Schedule> logRetrievalSchedule =
                Optional.fromNullable(IntervalSchedule.fromString(MDM_LOG_SCHEDULE_ID, config.getFileCopySchedule()));

        if (logRetrievalSchedule.isPresent()) {
            scheduler.add(logRetrievalSchedule.get(), new MdmLogScheduleListener(config, this, logger));
        } else {
            logger.debug("[MdmLogService][configureFileLog] Invalid schedule: %s", config.getFileCopySchedule());
        }
    }

    private void configureConsoleLog(final MdmLogSettings config) {
        int status = LogManager.enableLogging(1);

        logger.debug("[MdmLogService][configure] Enabling console logging, %s", MdmLogErrorResolver.decodeStatus(status));

        status = LogManager.setLogLevel(1, config.getConsoleLogLevel());

        logger.debug("[MdmLogService][configure] Setting console log level, %s", MdmLogErrorResolver.decodeStatus(status));
    }
}
