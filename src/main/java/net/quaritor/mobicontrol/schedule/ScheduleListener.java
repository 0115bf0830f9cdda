package net.quaritor.mobicontrol.schedule;

/**
 * Told when its schedule fires and when the schedule is removed.
 */
public interface ScheduleListener {
    void onSchedule();

    void onRemove();
}
