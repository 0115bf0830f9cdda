/*
 * Adapts the com.android.server.ProcessStats tracker to ProcessStatsAdapter across all tracked
 * processes, not just working ones. init and update refresh the tracker and then call updateTime
 * on the ElapsedTimer. getStats uses the timer's elapsed time, cast to int, as the total against
 * which each entry's relative CPU times are measured.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.util.ElapsedTimer;

@SuppressWarnings("deprecation")
public class ProcessStats23Adapter implements ProcessStatsAdapter {

    private final com.android.server.ProcessStats stats = new com.android.server.ProcessStats(false);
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
        com.android.server.ProcessStats.Stats statsItem = stats.getStats(index);
        // The working flag comes from each entry. An idle process therefore reaches
        // ApplicationProcessStatsManager as not working and gets 0 CPU.
        return new ProcessStats(statsItem.pid, statsItem.name, statsItem.rel_utime, statsItem.rel_stime, (int) elapsedTimer.getElapsedTime(), statsItem.working);
    }

}
