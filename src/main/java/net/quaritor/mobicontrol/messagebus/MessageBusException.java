package net.quaritor.mobicontrol.messagebus;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when the bus fails to deliver a message.
 */
public class MessageBusException extends MobiControlException {

    public MessageBusException(final String message) {
        super(message);
    }

    public MessageBusException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
