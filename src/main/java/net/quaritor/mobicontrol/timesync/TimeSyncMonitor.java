/*
 * Runs periodic SNTP synchronisation on a dedicated background thread. Each cycle queries the
 * primary server and falls back to the secondary one, then sleeps for the normal period after
 * success or the error period after failure. A clock correction is pushed back through
 * TimeSyncProcessor only when the measured shift is large enough. stop() interrupts the thread to
 * end the loop.
 */
package net.quaritor.mobicontrol.timesync;

import android.text.TextUtils;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.apache.commons.net.ntp.NtpMessage;

class TimeSyncMonitor implements ScheduleListener, Runnable {
    private final long syncPeriod;
    private final long syncPeriodOnError;
    private final String primServer;
    private final String secondServer;
    private final Logger logger;
    private final TimeSyncProcessor timeSyncPlusProcessor;
    private final SntpClient sntpClient;

    /**
     * This field holds the single running worker thread, or null when stopped.
     */
    private Thread thread;

    TimeSyncMonitor(final long syncPeriod, final long syncPeriodOnError, final String primServer, final String secondServer,
                    final Logger logger, final TimeSyncProcessor timeSyncPlusProcessor, final SntpClient sntpClient) {
        this.syncPeriod = syncPeriod;
        this.syncPeriodOnError = syncPeriodOnError;
        this.primServer = primServer;
        this.secondServer = secondServer;
        this.logger = logger;
        this.timeSyncPlusProcessor = timeSyncPlusProcessor;
        this.sntpClient = sntpClient;
    }

    @Override
    public void onSchedule() {
        // Any earlier thread is interrupted first, so at most one thread started through this
        // monitor keeps running.
        stop();
        thread = new Thread(this);
        thread.setName("timesync" + thread.toString());
        thread.start();
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private boolean doSyncToServer(final String serverName) {
        boolean result = false;
        // An empty or null server name is logged and counted as a failure, so syncOnce moves on to
        // the secondary server.
        if (TextUtils.isEmpty(serverName)) {
            logger.warn("[timesync][TimeSyncProcessor][syncOnce] error. Sntp server should not be null");
        } else {
            final NtpMessage msg = sntpClient.syncTime(serverName);
            // Only a non-null, valid response counts as success, and msg is read below only in
            // that case.
            if (msg != null && msg.isValid()) {
                result = true;
            }

            if (result) {
                final double shift = msg.getLocalTimeShift();
                // Shifts with a magnitude below 1 leave the clock alone. For example, a shift of
                // 0.4 makes no change, while -1.5 applies the corrected time.
                if (Math.abs(shift) >= 1) {
                    timeSyncPlusProcessor.updateTime(sntpClient.getCorrectedTime(msg));
                }
            }
        }
        return result;
    }

    private boolean syncOnce() {
        // The secondary server is tried only when the primary one fails. The result is true if
        // either server succeeds.
        boolean combinedResult = doSyncToServer(primServer);
        if (!combinedResult) {
            combinedResult = doSyncToServer(secondServer);
        }
        return combinedResult;

    }

    @Override
    public void onRemove() {
    }

    @Override
    public void run() {
        // An interrupt that arrives outside sleep sets the flag checked here. One that arrives
        // during sleep throws and breaks out of the loop, so either way the thread ends.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                logger.debug("[TimeSyncMonitor] started");
                if (syncOnce()) {
                    // A successful sync waits the normal period before the next attempt, and a
                    // failed one waits the error period.
                    Thread.sleep(syncPeriod);
                } else {
                    Thread.sleep(syncPeriodOnError);
                }
            } catch (final InterruptedException e) {
                logger.debug("[TimeSyncMonitor] stopped");
                break;
            }
        }
    }
}
