package net.quaritor.mobicontrol.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Passes the fixes of one Android location provider to an {@link LbsProviderClient}, with whether
 * the provider is enabled.
 */
public class LocationBasedListener implements LocationListener {
    private final Logger logger;
    private volatile LbsProviderClient client;
    private volatile boolean providerEnabled;

    public LocationBasedListener(final boolean providerEnabled, final LbsProviderClient client, final Logger logger) {
        this.providerEnabled = providerEnabled;
        this.client = client;
        this.logger = logger;
    }

    public void setClient(final LbsProviderClient client, final boolean providerEnabled) {
        this.client = client;
        this.providerEnabled = providerEnabled;
    }

    @Override
    public void onLocationChanged(final Location location) {
        logger.debug("[LocationBasedListener][onLocationChanged] - %s", location);
        final LbsProviderClient currentClient = client;
        if (currentClient != null) {
            currentClient.onLocationChanged(new LocationEvent(location, providerEnabled));
        }
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
        providerEnabled = true;
    }

    @Override
    public void onProviderDisabled(final String provider) {
        providerEnabled = false;
    }
}
