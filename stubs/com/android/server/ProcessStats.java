/*
 * Stand-in for the process statistics class of early platforms (com.android.server.ProcessStats), which later
 * platforms renamed com.android.internal.os.ProcessCpuTracker. It is that class under the old name, so the
 * old adapters read the same /proc figures; Stats is the inherited ProcessCpuTracker.Stats.
 */
package com.android.server;

import com.android.internal.os.ProcessCpuTracker;

public class ProcessStats extends ProcessCpuTracker {

    public ProcessStats(final boolean includeThreads) {
        super(includeThreads);
    }
}
