package net.quaritor.mobicontrol.schedule;

/**
 * Schedule that never fires.
 */
public class NullSchedule implements Schedule {
    private final String id;

    public NullSchedule(final String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasNext(final long currentTime) {
        return false;
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    @Override
    public long getNextTime(final long currentTime) {
        return currentTime;
    }

    @Override
    public String toString() {
        return "NullSchedule{id='" + id + "'}";
    }
}
