package net.quaritor.mobicontrol.schedule;

/**
 * Source of the current time.
 */
public class TimeService {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
