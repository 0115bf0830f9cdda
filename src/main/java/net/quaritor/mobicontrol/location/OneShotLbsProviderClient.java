package net.quaritor.mobicontrol.location;

import android.os.Handler;
import android.os.Looper;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Finds the device once: the first fix within the timeout goes to the client and stops the
 * provider; with none, the client gets an event without location when the timeout ends.
 */
public class OneShotLbsProviderClient implements LbsProviderClient {
    private final LbsProvider provider;
    private final LbsProviderClient client;
    private final Logger logger;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(new LocationEvent(null, provider.isGpsEnabled()));
        }
    };
    private boolean locating;

    public OneShotLbsProviderClient(final LbsProvider provider, final LbsProviderClient client, final Logger logger) {
        Assert.notNull(provider, "provider parameter can't be null.");
        Assert.notNull(client, "client parameter can't be null.");
        this.provider = provider;
        this.client = client;
        this.logger = logger;
    }

    /**
     * A locate while one runs restarts its timeout.
     */
    public synchronized void locate(final int timeout) {
        logger.debug("[OneShotLbsProviderClient][locate] - timeout: %s", timeout);
        handler.removeCallbacks(timeoutTask);
        locating = true;
        provider.start(this);
        handler.postDelayed(timeoutTask, timeout);
    }

    @Override
    public void onLocationChanged(final LocationEvent locationEvent) {
        finish(locationEvent);
    }

    private void finish(final LocationEvent locationEvent) {
        synchronized (this) {
            if (!locating) {
                return;
            }
            locating = false;
            handler.removeCallbacks(timeoutTask);
            provider.stop();
        }
        client.onLocationChanged(locationEvent);
    }
}
