package net.quaritor.mobicontrol.util;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Date time utils exception.
 */
public class DataTimeUtilsException extends MobiControlException{

    /**
     * Constructs a new {@code DataTimeUtilsException} that includes the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public DataTimeUtilsException(String detailMessage) {
        // Carries only a message; no cause is kept.
        super(detailMessage);
    }
}
