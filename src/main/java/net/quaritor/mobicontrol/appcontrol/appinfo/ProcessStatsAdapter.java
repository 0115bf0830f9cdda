package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Samples per-process CPU statistics of the platform.
 */
public interface ProcessStatsAdapter {
    void init();

    void update();

    int countStats();

    ProcessStats getStats(int index);
}
