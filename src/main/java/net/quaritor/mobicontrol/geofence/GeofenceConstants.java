package net.quaritor.mobicontrol.geofence;

/**
 * 
 * Responsible for keys and values to be used by Geofence Module.
 * 
 */
public class GeofenceConstants {    
    // this is the difference between 1-Jan-1970 and 1-Jan-1601 in milliseconds.
    public static final long FILETIME_EPOCH_DIFF = 11644473600000L;
    /**
     * Index of the continuous geofence schedule.
     */
    public static final int CONTINUOUS_SCHEDULE_IDX = 0;

    public static final String DEFAULT_VALUE = "";
}
