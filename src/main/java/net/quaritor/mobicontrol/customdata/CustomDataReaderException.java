/*
 * Signals that a reader could not get a value, such as for an empty parameter or a file or XPath
 * error.
 */
package net.quaritor.mobicontrol.customdata;

public class CustomDataReaderException extends CustomDataException {

    public CustomDataReaderException(String detailMessage) {
        super(detailMessage);
    }

    public CustomDataReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
