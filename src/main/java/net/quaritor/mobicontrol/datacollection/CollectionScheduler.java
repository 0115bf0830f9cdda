/*
 * Synchronized wrapper over Scheduler. schedule registers a schedule and its listener only while
 * the schedule still has a run after the current time. cancel removes a schedule by id if the
 * scheduler knows it.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Schedules collectors for execution.
 */
public class CollectionScheduler {

    private final Logger logger;
    private final Scheduler scheduler;
    private final TimeService timeService;

    /**
     * Creates new instance of {@link net.quaritor.mobicontrol.datacollection.CollectionScheduler}.
     * 
     * @param logger current logger, may not be null.
     */
    @Inject
    public CollectionScheduler(final Logger logger, final Scheduler scheduler, final TimeService timeService) {
        Assert.notNull(logger, "logger parameter can't be null.");

        this.logger = logger;
        this.scheduler = scheduler;
        this.timeService = timeService;
    }

    public synchronized void schedule(@NotNull final Schedule schedule,
            @NotNull final ScheduleListener scheduleCollectionListener) {
        // getNextTime is computed only for this log line, and the clock is read separately from
        // the read used for the hasNext check below.
        logger.debug("[dc][CollectionScheduler] id[%s] scheduled[%s]", schedule.getId(), new Date(schedule.getNextTime(
                timeService.getCurrentTime())).toLocaleString());

        long currentTime = timeService.getCurrentTime();
        // A schedule with no future run is logged but never added, so a later cancel finds no id
        // for it.
        if (schedule.hasNext(currentTime)) {
            scheduler.addAsync(schedule, scheduleCollectionListener);
        }
    }

    /**
     * Cancels given schedule.
     * 
     * @param schedule
     */
    public synchronized void cancel(Schedule schedule) {
        // Checking exists first makes cancelling an unknown or already removed id a no-op.
        if (scheduler.exists(schedule.getId())) {
            scheduler.remove(schedule.getId());
        }
    }

}
