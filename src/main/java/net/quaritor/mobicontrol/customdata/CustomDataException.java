/*
 * Base checked exception for custom data parsing and reading failures, which CustomDataManager
 * catches and reports.
 */
package net.quaritor.mobicontrol.customdata;

import net.quaritor.mobicontrol.MobiControlException;

public class CustomDataException extends MobiControlException {

    public CustomDataException(String detailMessage) {
        super(detailMessage);
    }

    public CustomDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
