package net.quaritor.mobicontrol.messagebus;

import java.util.List;

/**
 * Simple method message sender interface.
 */
public interface Sender {

    /**
     * Sends a message to a collection of message listeners.
     *
     * @param message   message.
     * @param listeners message listeners.
     * @throws MessageListenerException can be raised by message listeners.
     */
    void send(Message message, List<MessageListener> listeners) throws MessageListenerException;
}
