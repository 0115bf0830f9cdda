package net.quaritor.mobicontrol.apn;

/**
 * Thrown when the device refuses an APN.
 */
public class ApnSettingsException extends Exception {

    public ApnSettingsException(final String message) {
        super(message);
    }
}
