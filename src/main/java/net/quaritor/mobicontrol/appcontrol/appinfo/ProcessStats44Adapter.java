/*
 * Adapts ProcessCpuTracker to ProcessStatsAdapter. init and update refresh the tracker and then
 * call updateTime on the ElapsedTimer. countStats and getStats walk every tracked process, and
 * each ProcessStats carries the entry's pid, name, relative user and system times and working
 * flag. The timer's elapsed time, cast to int, serves as the interval total that CPU percentages
 * divide by.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.android.internal.os.ProcessCpuTracker;

import net.quaritor.comm.util.ElapsedTimer;

/**
 * Adapter class based on {@link ProcessCpuTracker}.
 */
public class ProcessStats44Adapter implements ProcessStatsAdapter {

    private final ProcessCpuTracker stats = new ProcessCpuTracker(false);
    private final ElapsedTimer elapsedTimer = new ElapsedTimer();

    @Override
    public void init() {
        stats.init();
        elapsedTimer.updateTime();
    }

    @Override
    public void update() {
        stats.update();
        elapsedTimer.updateTime();
    }

    @Override
    public int countStats() {
        return stats.countStats();
    }

    @Override
    public ProcessStats getStats(int index) {
        ProcessCpuTracker.Stats statsItem = stats.getStats(index);
        // A new ProcessStats is built on every call, so callers may keep it after the next update.
        return new ProcessStats(statsItem.pid, statsItem.name, statsItem.rel_utime, statsItem.rel_stime, (int) elapsedTimer.getElapsedTime(), statsItem.working);
    }

}
