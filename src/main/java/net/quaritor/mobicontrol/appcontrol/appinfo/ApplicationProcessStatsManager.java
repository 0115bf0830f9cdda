/*
 * Turns per-process samples into CPU and memory usage for a package. update() refreshes the
 * ProcessStatsAdapter and caches each process's stats under its lowercased name. getUsageInfo
 * looks that cache up by the lowercased package name, so it sees only the snapshot from the last
 * update. A package with no entry gets 0 CPU and 0 memory.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ApplicationProcessStatsManager {
    
    private static final int PERCENT_100 = 100;
    private static final int SHIFT_BITS = 10;

    private final ActivityManager activityManager;
    private final ProcessStatsAdapter processStats;
    private final Map<String, ProcessStats> statsMap = new HashMap<String, ProcessStats>();

    @Inject
    public ApplicationProcessStatsManager(ActivityManager activityManager, ProcessStatsAdapter processStats) {
        this.activityManager = activityManager;
        this.processStats = processStats;
    }

    public ApplicationResourcesUsageInfo getUsageInfo(String packageName) {
        ProcessStats stats = statsMap.get(packageName.toLowerCase());
        return new ApplicationResourcesUsageInfo(getCpuUsage(stats), getMemoryUsage(stats));
    }

    private long getProcessMemoryUsage(int pid) {
        long usage = 0;

        if (pid >= 0) {
            Debug.MemoryInfo[] mis = activityManager.getProcessMemoryInfo(new int[] { pid });
            if (mis != null && mis.length > 0) {
                usage = mis[0].getTotalPss();
            }
        }
        // getTotalPss reports kilobytes, and the shift by SHIFT_BITS multiplies by 1024 to give
        // bytes. For example, 2048 KB becomes 2097152. A negative pid or an empty result gives 0.
        return usage << SHIFT_BITS;
    }

    private long getMemoryUsage(ProcessStats stats) {
        return (stats == null) ? 0 : getProcessMemoryUsage(stats.getPid());
    }

    private static byte getCpuUsage(ProcessStats stats) {
        byte cpuUsage = 0;
        if (stats != null && stats.isWorking()) {
            long usage = stats.getRelUtime() + stats.getRelStime();
            long total = stats.getRelTime();

            // A zero interval is treated as 1 so the division cannot fail. Usage is clamped to the
            // total so the percentage never exceeds 100.
            if (total == 0) {
                total = 1;
            }
            if (usage > total) {
                usage = total;
            }

            // Example: utime 30 plus stime 20 over a relTime of 200 gives 100*50/200 = 25. The
            // result is at most 100, so it fits in a byte.
            cpuUsage = (byte) (PERCENT_100 * usage / total);
        }
        return cpuUsage;
    }

    void update() {
        processStats.update();
        final int count = processStats.countStats();
        for (int i = 0; i < count; i++) {
            ProcessStats stats = processStats.getStats(i);
            // Entries are overwritten and never removed, so a process missing from the newest
            // sample keeps its older stats. When two processes share a lowercased name, the higher
            // index wins.
            statsMap.put(stats.getName().toLowerCase(), stats);
        }
    }
}
