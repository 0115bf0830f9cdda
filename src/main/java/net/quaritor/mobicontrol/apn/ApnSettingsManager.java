package net.quaritor.mobicontrol.apn;

/**
 * Creates and removes APNs on the device; ids are the ones the device assigns.
 */
public interface ApnSettingsManager {
    long createApnSettings(ApnSettings apn) throws ApnSettingsException;

    void deleteApn(long apnId);

    boolean isApnConfigured(long apnId);
}
