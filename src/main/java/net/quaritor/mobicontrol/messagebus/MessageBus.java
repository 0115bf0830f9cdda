package net.quaritor.mobicontrol.messagebus;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DebugUtils;

/**
 * Message bus implementation.
 */
@SuppressWarnings("PMD.GodClass")
public class MessageBus {

    /**
     * Guarded by this object's monitor. All reads and writes of the map go through synchronized
     * methods. The lists are mutated in place.
     */
    private final Map<String, List<MessageListener>> listeners = new HashMap<String, List<MessageListener>>();

    private final Executor executor;

    public MessageBus(final Executor executor) {
        this.executor = executor;
    }

    /**
     * Sends message of given destination.
     *
     * @param destination destination of the message.
     * @throws MessageBusException
     */
    public void sendMessage(final String destination) throws MessageBusException {
        sendMessage(Message.forDestination(destination));
    }

    /**
     * Sends message to a bus.
     *
     * @param message message to send.
     * @throws MessageBusException in case operation fails.
     */
    public void sendMessage(final Message message) throws MessageBusException {
        Assert.notNull(message, "message parameter can't be null.");
        // Listeners run synchronously on the caller's thread. With the simple sender, the first
        // failing listener stops delivery to the rest.
        doSendMessage(message, Senders.simple());
    }

    /**
     * Sends message to a bus with given sender.
     *
     * @param message message to send.
     * @param with    sender to be used.
     * @throws MessageBusException in case operation fails.
     */
    public void sendMessage(final Message message, final Sender with) throws MessageBusException {
        Assert.notNull(message, "message parameter can't be null.");
        Assert.notNull(with, "with parameter can't be null.");

        doSendMessage(message, with);
    }

    /**
     * Sends message of given destination to a bus undercover.
     *
     * @param destination destination of the message.
     */
    public void sendMessageSilently(final String destination) {
        sendMessageSilently(Message.forDestination(destination));
    }

    /**
     * Sends message silently to a bus undercover, message bus errors occurred during delivery are
     * logged and swallowed.
     *
     * @param message message to send.
     */
    public void sendMessageSilently(final Message message) {
        try {
            sendMessage(message);
        } catch (final MessageBusException e) {
            Log.w("soti", "[MessageBus][sendMessageSilently] - failed to deliver message: " + message, e);
        }
    }

    /**
     * Sends message silently to a bus undercover using given sender.
     * Message bus errors occurred during delivery are logged and swallowed.
     *
     * @param message message to send.
     * @param with    sender to be used.
     */
    public void sendMessageSilently(final Message message, final Sender with) {
        try {
            // Only MessageBusException is swallowed. A null message fails in doSendMessage before
            // its try block, so that NullPointerException still reaches the caller.
            doSendMessage(message, with);
        } catch (final MessageBusException e) {
            Log.w("soti", "[MessageBus][sendMessageSilently] - failed to deliver message: " + message, e);
        }
    }

    /**
     * Sends message of given destination to a bus asynchronously.
     * This method is an alias to {@link #sendMessageAsync(Message)}
     *
     * @param destination message destination.
     */
    public void sendMessageAsync(final String destination) {
        sendMessageAsync(Message.forDestination(destination));
    }

    /**
     * Sends message asynchronously using current message bus executor.
     *
     * @param message message.
     */
    public void sendMessageAsync(final Message message) {
        // Runs later on the bus executor, and failures are only logged. With the module's
        // single-thread executor, async messages are delivered one at a time in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendMessageSilently(message);
            }
        });
    }

    /**
     * Sends message asynchronously using current message bus executor.
     *
     * @param message message.
     * @param sender  giving sender.
     */
    public void sendMessageAsync(final Message message, final Sender sender) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendMessageSilently(message, sender);
            }
        });
    }

    /**
     * Register message listeners for several destinations.
     *
     * @param destinations destinations to register.
     * @param listener     message listener.
     */
    public synchronized void registerListener(final String[] destinations, final MessageListener listener) {
        for (final String destination : destinations) {
            registerListener(destination, listener);
        }
    }

    /**
     * Registers message listener for specific destination.
     *
     * @param destination destination.
     * @param listener    message listener.
     */
    public synchronized void registerListener(final String destination, final MessageListener listener) {
        // The destination must be non-empty. Registration for an unknown destination creates its
        // list on demand.
        Assert.hasLength(destination, "destination parameter can't be null or empty.");
        Assert.notNull(listener, "listener parameter can't be null.");

        final List<MessageListener> messageListeners;

        if (listeners.containsKey(destination)) {
            messageListeners = listeners.get(destination);
        } else {
            messageListeners = new ArrayList<MessageListener>();
            listeners.put(destination, messageListeners);
        }

        // Duplicates are detected per destination using equals(). A listener registered twice for
        // one destination still receives each message once.
        if (messageListeners.contains(listener)) {
            Log.wtf("soti", String.format("[MessageBus][registerListener] Attempt to add duplicate listener [%s] for %s at %s",
                    listener.getClass().getCanonicalName(), destination, DebugUtils.stackTraceToString(Thread.currentThread().getStackTrace())
            )
            );
        } else {
            messageListeners.add(listener);
        }
    }

    /**
     * Removes message listener from given destinations.
     *
     * @param destinations destinations.
     * @param listener     message listener.
     */
    public synchronized void unregisterListener(final String[] destinations, final MessageListener listener) {
        for (final String destination : destinations) {
            unregisterListener(destination, listener);
        }
    }

    /**
     * Removes message listener from specific  destination.
     *
     * @param destination destination.
     * @param listener    message listener.
     */
    public synchronized void unregisterListener(final String destination, final MessageListener listener) {
        // Unknown destinations and listeners that are not registered are ignored. Emptied lists
        // stay in the map.
        if (listeners.containsKey(destination)) {
            final List<MessageListener> messageListeners = listeners.get(destination);

            messageListeners.remove(listener);
        }
    }

    /**
     * Sends message to all message listeners using provided sender.
     *
     * @param message message to send.
     * @param sender  giving sender.
     * @throws MessageBusException in case an unexpected error occurs.
     */
    private void doSendMessage(final Message message, final Sender sender) throws MessageBusException {
        final String destination = message.getDestination();

        // Checked before any listener runs, so a null or empty destination never reaches a sender.
        if (TextUtils.isEmpty(destination)) {
            throw new MessageBusException("Message destination can't be empty: " + message);
        }

        try {
            // Delivery iterates over a copy, so listeners that register or unregister while
            // handling a message do not change the current delivery. The bus monitor is not held
            // while listeners run.
            final List<MessageListener> messageListeners;
            synchronized (this) {
                messageListeners = new ArrayList<MessageListener>(getListenersForDestination(destination));
            }
            sender.send(message, messageListeners);
        } catch (final MessageListenerException e) {
            throw new MessageBusException("Failed to send a message: " + message, e);
        } catch (final RuntimeException e) {
            throw new MessageBusException("Failed to send a message: " + message, e);
        }
    }

    /**
     * Returns all the listeners for a given destination.
     *
     * @param destination destination.
     * @return all listeners registered for a destination, or an empty list if there are none
     */
    private synchronized List<MessageListener> getListenersForDestination(final String destination) {
        final List<MessageListener> messageListeners;

        if (listeners.containsKey(destination)) {
            messageListeners = listeners.get(destination);
        } else {
            // The returned list is the live registered list, or an immutable empty list. Callers
            // copy it and do not modify it.
            messageListeners = Collections.emptyList();
        }

        return messageListeners;
    }
}
