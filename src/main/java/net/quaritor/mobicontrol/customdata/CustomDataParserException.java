/*
 * Signals that a custom data URI or its query could not be parsed, optionally wrapping the cause.
 */
package net.quaritor.mobicontrol.customdata;

public class CustomDataParserException extends CustomDataException {
    public CustomDataParserException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public CustomDataParserException(String detailMessage) {
        super(detailMessage);
    }
}
