package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

/**
 * A running process with its memory use.
 */
public class RunningProcessInfo {
    private final ActivityManager.RunningAppProcessInfo processInfo;
    private final Debug.MemoryInfo memoryInfo;

    public RunningProcessInfo(final ActivityManager.RunningAppProcessInfo processInfo, final Debug.MemoryInfo memoryInfo) {
        this.processInfo = processInfo;
        this.memoryInfo = memoryInfo;
    }
}
