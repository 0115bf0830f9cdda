package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import java.util.List;

/**
 * Message senders factory.
 */
public final class Senders {

    /**
     * Hide cstr.
     */
    private Senders() {

    }

    /**
     * Simple sender which sends the given message to all the message listeners attached
     * to the message destination.
     *
     * @return a simple sender.
     */
    public static Sender simple() {
        return new Sender() {
            @Override
            public void send(final Message what, final List<MessageListener> to) throws MessageListenerException {
                // Stops at the first listener that throws. Later listeners do not receive the
                // message.
                for (final MessageListener messageListener : to) {
                    messageListener.receive(what);
                }
            }
        };
    }

    /**
     * Sender which logs and ignores {@link MessageListenerException} and continues with the
     * remaining listeners. Runtime exceptions are not ignored by this sender.
     *
     * @return continue on failure sender.
     */
    public static Sender continueOnFailure() {
        return new Sender() {
            @Override
            public void send(final Message what, final List<MessageListener> to) {
                // Only MessageListenerException is skipped. A RuntimeException ends the loop, and
                // MessageBus wraps it in MessageBusException.
                for (final MessageListener messageListener : to) {
                    try {
                        messageListener.receive(what);
                    } catch (final MessageListenerException e) {
                        Log.w("soti", e.getMessage());
                    }
                }
            }
        };
    }
}
