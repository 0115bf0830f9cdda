package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Safe schedule listener which logs and swallows all runtime exceptions.
 */
class SafeScheduleListener implements ScheduleListener {
     private final ScheduleListener scheduleListener;
     private Logger logger;
    
    /**
     * @param scheduleListener wrapped listener, not null
     * @param logger logger, not null
     */
    SafeScheduleListener(@NotNull ScheduleListener scheduleListener, @NotNull Logger logger) {
        this.scheduleListener = scheduleListener;
        this.logger = logger;
    }

    @Override
    public void onSchedule() {
        // Only RuntimeException is caught; Errors still propagate. In synchronous mode this keeps
        // a throwing listener from skipping the rescheduling that ScheduleReceiver does after the
        // callback.
        try {
            scheduleListener.onSchedule();
        } catch (RuntimeException e) {
            logger.error("[SafeScheduleListener][run] - failed", e);
        }
    }

    @Override
    public void onRemove() {
        try {
            scheduleListener.onRemove();
        } catch (RuntimeException e) {
            logger.error("[SafeScheduleListener][run] - failed", e);
        }
    }
}
