/*
 * Contract for applying a time, a time zone and the automatic-sync state to the device.
 */
package net.quaritor.mobicontrol.timesync;

public interface TimeSyncManager {
    void updateTime(long timeToSync);

    void updateTimeZone(String zoneId);

    void setTimeSyncState(boolean state);
}
