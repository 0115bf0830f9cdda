package net.quaritor.mobicontrol.sdcard;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A storage volume could not be read or changed.
 */
public class SdCardException extends MobiControlException {
    public SdCardException(final String message) {
        super(message);
    }

    public SdCardException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
