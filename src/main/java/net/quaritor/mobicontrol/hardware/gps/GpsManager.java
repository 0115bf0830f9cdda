package net.quaritor.mobicontrol.hardware.gps;

/**
 * Controls the device's GPS.
 */
public interface GpsManager {
    /**
     * Blocks or lifts the block on changes to the GPS state.
     */
    void blockGpsChange(boolean block);

    void allowGps(boolean allow);
}
