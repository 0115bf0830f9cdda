package net.quaritor.mobicontrol.location;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Tracks the device for a time: passes on at most one fix per period, and stops the provider and
 * tells the client when the time is over.
 */
public class TrackLocationClient implements LbsProviderClient {
    private final LbsProvider provider;
    private final TimeBasedLbsProviderClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            cancel();
            client.onTimeout();
        }
    };
    private long period;
    private long lastSent;
    private boolean tracking;

    public TrackLocationClient(final LbsProvider provider, final TimeBasedLbsProviderClient client) {
        Assert.notNull(provider, "provider parameter can't be null.");
        Assert.notNull(client, "client parameter can't be null.");
        this.provider = provider;
        this.client = client;
    }

    public synchronized void start(final int timeout, final int frequency) {
        handler.removeCallbacks(timeoutTask);
        period = frequency;
        lastSent = 0;
        tracking = true;
        provider.start(this);
        handler.postDelayed(timeoutTask, timeout);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(timeoutTask);
        if (tracking) {
            tracking = false;
            provider.stop();
        }
    }

    @Override
    public void onLocationChanged(final LocationEvent locationEvent) {
        synchronized (this) {
            final long now = SystemClock.elapsedRealtime();
            if (!tracking || (lastSent != 0 && now - lastSent < period)) {
                return;
            }
            lastSent = now;
        }
        client.onLocationChanged(locationEvent);
    }
}
