package net.quaritor.mobicontrol.apn.util;

/**
 * Thrown when an operation on the device's APN table fails.
 */
public class GenericMdmApnSettingsDbUtilsException extends RuntimeException {

    public GenericMdmApnSettingsDbUtilsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
