package net.quaritor.mobicontrol.messagebus;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown by a listener that fails to handle a message.
 */
public class MessageListenerException extends MobiControlException {

    public MessageListenerException(final String message) {
        super(message);
    }

    public MessageListenerException(final Throwable cause) {
        super(cause);
    }

    public MessageListenerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
