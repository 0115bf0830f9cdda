/*
 * Captures selected ActivityManager.RunningTaskInfo fields at construction. serialize writes them
 * as id, top activity, description, activity count and running count.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Value object of activity manager running task info.
 *
 * @see ActivityManager.RunningTaskInfo
 */
public class RunningTaskInfo {

    private final int id;
    private final String topActivity;
    private final String description;
    private final int numActivities;
    private final int numRunningActivities;

    public RunningTaskInfo(ActivityManager.RunningTaskInfo info) {
        this.id = info.id;
        // A null topActivity or description becomes an empty string, so serialize never writes a
        // null string for either. Non-null values use their toString form.
        this.topActivity = (info.topActivity == null) ? "" : String.valueOf(info.topActivity);
        this.description = (info.description == null) ? "" : String.valueOf(info.description);
        this.numActivities = info.numActivities;
        this.numRunningActivities = info.numRunning;
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        dst.writeInt(id);
        dst.writeString(topActivity);
        dst.writeString(description);
        dst.writeInt(numActivities);
        dst.writeInt(numRunningActivities);
        return dst;
    }
}
