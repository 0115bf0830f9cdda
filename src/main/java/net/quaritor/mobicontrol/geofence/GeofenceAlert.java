/*
 * Holds one immutable record of a device entering or leaving a fence: time in milliseconds, entry
 * or exit event, fence id, coordinates and time zone id. fromLocationAndRule builds a record from
 * a fix and a rule, stamping the current time and the default time zone. GeofenceAlertStorage
 * rebuilds records from stored rows through the package-private constructor. toNotifyMsg turns a
 * record into the server notification, converting the time to a Windows FILETIME count.
 */
package net.quaritor.mobicontrol.geofence;

import java.text.DecimalFormat;
import java.util.TimeZone;

import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.NotifyType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * 
 * Represents an object with parameters of Geofence alert that could be logged in notifyServer messages. The purpose - notify the server
 * that the device crossed to/out of geo fence. It's immutable.
 * 
 */
public class GeofenceAlert {
    /**
     * Multiplier from milliseconds to the 100-nanosecond ticks that FILETIME counts, since one
     * millisecond is 10000 ticks.
     */
    public static final double TEN_K = 10000.;
    
    public static final String STD_NOTIFICATION = "Standard Notification Message";
    public static final String TIME_KEY = "time";
    public static final String SEVERITY_KEY = "type";
    public static final String FENCE_ID_KEY = "fenceId";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String TIME_ZONE_KEY = "TZ";
    
    private static final String DOUBLE_STRING_FORMAT = "#";
    /**
     * Pattern "#" prints a whole number with no fraction digits and no grouping separators; a
     * DecimalFormat instance is not thread-safe, and this one is shared by every alert.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat(DOUBLE_STRING_FORMAT);
    
    private final long time;
    private final McEvent event;
    private final int fenceId;
    private final double latitude;
    private final double longitude;
    private final String timeZone;

    /**
     * Package-private so that code in this package, such as GeofenceAlertStorage, can rebuild an
     * alert with its original time instead of the current one.
     */
    GeofenceAlert(final long time, final McEvent event, final int fenceId, final double latitude, final double longitude,
            final String timeZone) {
        super();
        this.time = time;
        this.event = event;
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    /**
     * This method creates a new instance of GeofenceAlert with current time in ms.
     * 
     * @param location
     *            - location where the device has crossed to/out of geofence
     * @param rule
     *            - rule which defines geo fence
     * @return new instance of GeofenceAlert
     */
    public static GeofenceAlert fromLocationAndRule(final Geolocation location, final GeofenceRule rule) {
        Assert.notNull(location, "location parameter can't be null.");
        Assert.notNull(rule, "rule parameter can't be null.");

        // An exit rule yields EXITED_GEOFENCE; any other rule yields ENTERED_GEOFENCE.
        McEvent event = rule.isEventOnExit() ? McEvent.EXITED_GEOFENCE : McEvent.ENTERED_GEOFENCE;

        return new GeofenceAlert(System.currentTimeMillis(), event, rule.getFenceId(), location.getLatitude(), location.getLongitude(),
                TimeZone.getDefault().getID());
    }

    public long getTime() {
        return time;
    }

    public McEvent getEvent() {
        return event;
    }
    
    public int getFenceId() {
        return fenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Used for generating {@link CommNotifyMsg} message to notify the server.
     */
    public CommNotifyMsg toNotifyMsg(final String deviceId, final Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");

        // The event chosen at creation becomes the message event, and the fields below are added
        // to its config section.
        final CommNotifyMsg notifyMessage = new CommNotifyMsg(logger, STD_NOTIFICATION, deviceId, getEvent(), NotifyType.GEOFENCE_LOG);

        // The time is sent as a FILETIME string, not as Java milliseconds.
        notifyMessage.getConfig().addString(TIME_KEY, convertJavaMillisTimeToWin32FileTimeString(getTime()));
        // The severity entry is always sent as "0".
        notifyMessage.getConfig().addString(SEVERITY_KEY, "0");
        notifyMessage.getConfig().addInt(FENCE_ID_KEY, getFenceId());
        notifyMessage.getConfig().addKey(LATITUDE_KEY, getLatitude());
        notifyMessage.getConfig().addKey(LONGITUDE_KEY, getLongitude());
        notifyMessage.getConfig().addString(TIME_ZONE_KEY, getTimeZone());
        
        return notifyMessage;
    }
    
    private String convertJavaMillisTimeToWin32FileTimeString(final long timeInMillis)
    {
        // Shifts the epoch from 1970 back to 1601, then converts milliseconds to 100-ns ticks; for
        // time 0 this gives (0 + 11644473600000) * 10000 = 116444736000000000.
        return DECIMAL_FORMATTER.format((timeInMillis + GeofenceConstants.FILETIME_EPOCH_DIFF) * TEN_K);        
    }

    @Override
    public String toString() {
        // This text is written to the debug log when alerts are stored and deleted.
        final StringBuilder sb = new StringBuilder();
        sb.append("GeofenceAlert");
        sb.append("{time='").append(time).append('\'');
        sb.append(", fenceId='").append(fenceId).append('\'');
        sb.append(", event='").append(event).append('\'');
        sb.append(", latitude='").append(latitude).append('\'');
        sb.append(", longitude='").append(longitude).append('\'');
        sb.append(", TZ='").append(timeZone).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
