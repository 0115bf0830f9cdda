/*
 * Starts a named daemon looper thread and exposes a Handler bound to it, so posted tasks run one
 * at a time on that thread.
 */
package net.quaritor.mobicontrol.location;

import android.os.Handler;
import android.os.HandlerThread;

public class TaskHandler {

    private final Handler handler;

    public TaskHandler(String threadName) {
        HandlerThread taskThread = new HandlerThread(threadName);
        taskThread.setDaemon(true);
        taskThread.start();
        handler = new Handler(taskThread.getLooper());
    }

    public Handler get() {
        return handler;
    }

}
