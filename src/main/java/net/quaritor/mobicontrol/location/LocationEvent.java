package net.quaritor.mobicontrol.location;

import android.location.Location;

import org.jetbrains.annotations.Nullable;

/**
 * A location fix, or none when locating timed out, with whether its provider was enabled.
 */
public class LocationEvent {
    private final Location location;
    private final boolean providerEnabled;

    public LocationEvent(@Nullable final Location location, final boolean providerEnabled) {
        this.location = location;
        this.providerEnabled = providerEnabled;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public boolean isProviderEnabled() {
        return providerEnabled;
    }

    @Override
    public String toString() {
        return "LocationEvent{location=" + location + ", providerEnabled=" + providerEnabled + '}';
    }
}
