/*
 * Copies selected fields of ActivityManager.RunningServiceInfo at construction, so later changes
 * to the source object are not seen. serialize writes pid, active-since time, client count,
 * process, service and crash count, in that order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Value object for activity manager running service info.
 *
 * @see ActivityManager.RunningServiceInfo
 */
public class RunningServiceInfo {

    private final int pid;
    private final long activeSince;
    private final int clientCount;
    private final String process;
    private final String service;
    private final int crashCount;


    public RunningServiceInfo(ActivityManager.RunningServiceInfo serviceInfo) {
        pid = serviceInfo.pid;
        activeSince = serviceInfo.activeSince;
        clientCount = serviceInfo.clientCount;
        process = serviceInfo.process;
        // String.valueOf turns a null ComponentName into the text "null" rather than throwing.
        // Otherwise it uses the component's toString form.
        service = String.valueOf(serviceInfo.service);
        crashCount = serviceInfo.crashCount;
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        dst.writeInt(pid);
        // activeSince is a long but goes out through writeUnsignedInt.
        dst.writeUnsignedInt(activeSince);
        dst.writeInt(clientCount);
        dst.writeString(process);
        dst.writeString(service);
        dst.writeInt(crashCount);
        return dst;
    }
}
