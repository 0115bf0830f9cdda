package net.quaritor.mobicontrol.geofence;

import android.location.Location;

/**
 * A point on the earth, in degrees, with the accuracy of the fix it came from (0 when unknown).
 * Stored in settings as JSON.
 */
public class Geolocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;

    public Geolocation(final double latitude, final double longitude) {
        this(latitude, longitude, 0);
    }

    public Geolocation(final double latitude, final double longitude, final float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public static Geolocation fromNative(final Location location) {
        return new Geolocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return "Geolocation{latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + '}';
    }
}
