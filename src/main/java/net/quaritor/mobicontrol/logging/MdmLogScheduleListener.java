package net.quaritor.mobicontrol.logging;

import java.io.FileNotFoundException;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

/**
 * Runs on each tick of the copy schedule and overwrites the destination file with the current
 * device log.
 */
public class MdmLogScheduleListener implements ScheduleListener {

    private final MdmLogSettings settings;

    private final MdmLogService service;

    private final Logger logger;

    public MdmLogScheduleListener(final MdmLogSettings settings, final MdmLogService service, final Logger logger) {
        this.settings = settings;
        this.service = service;
        this.logger = logger;
    }

    @Override
    public void onSchedule() {
        try {
            final int status = service.saveLog(settings.getDestinationFile());

            // A failing status is only decoded and logged at debug level; it is not raised.
            logger.debug("[MdmLogScheduleListener][onSchedule] Log copy, %s", MdmLogErrorResolver.decodeStatus(status));
        } catch (final FileNotFoundException e) {
            logger.error("[MdmLogScheduleListener][onSchedule] Failed to copy log file to " + settings.getDestinationFile(), e);
        }
    }

    @Override
    public void onRemove() {
    }
}
