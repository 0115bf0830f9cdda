package android.app.enterprise;

import android.content.Context;
import android.location.LocationManager;

/** Stand-in for the maker's location policy (android.app.enterprise.LocationPolicy): the GPS state starts as the location manager reports it and is then kept in {@link EnterpriseState}. */
public class LocationPolicy {
    private final EnterpriseState state;

    LocationPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setGPSStateChangeAllowed(final boolean value) {
        return state.put("gps.stateChange", value);
    }

    public boolean isGPSStateChangeAllowed() {
        return state.flag("gps.stateChange", true);
    }

    public boolean startGPS(final boolean start) {
        return state.put("gps.on", start);
    }
    public boolean isGPSOn() {
        final LocationManager locationManager = (LocationManager) state.getContext().getSystemService(Context.LOCATION_SERVICE);
        return state.flag("gps.on", locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
}
