package net.quaritor.mobicontrol.schedule;

/**
 * When a scheduled task runs next.
 */
public interface Schedule {
    String getId();

    /**
     * Whether the task runs again after currentTime.
     */
    boolean hasNext(long currentTime);

    /**
     * Whether the alarm wakes the device up.
     */
    boolean shouldWakeup();

    long getNextTime(long currentTime);
}
