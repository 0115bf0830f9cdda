/*
 * Unchecked failure raised by CollectedItemsParser.parse that carries the raw rule text and its
 * cause.
 */
package net.quaritor.mobicontrol.datacollection;

public class CollectedItemsParseException extends RuntimeException {

    public CollectedItemsParseException(final String rule, final Throwable throwable) {
        super("Failed to parse rule: " + rule, throwable);
    }

}
