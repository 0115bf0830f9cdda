package net.quaritor.comm.util;

import android.os.SystemClock;

/**
 * Measures time passed between consecutive updateTime calls. The first
 * update yields zero, every following one the time passed since the previous one.
 * 
 */
public class ElapsedTimer {
    /**
     * Zero means no update has happened yet.
     */
    private long lastTime = 0;
    private long elapsedTime = 0;

    /**
     * @return elapsed time from the last update
     */
    public synchronized long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * @return new elapsed time
     */
    public synchronized long updateTime() {
        long now = SystemClock.uptimeMillis();
        if (lastTime == 0) {
            elapsedTime = 0;
        } else {
            elapsedTime = now - lastTime;
        }
        lastTime = now;
        return elapsedTime;
    }
}
