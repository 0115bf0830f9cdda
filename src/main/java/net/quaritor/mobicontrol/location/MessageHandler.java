package net.quaritor.mobicontrol.location;

import net.quaritor.comm.CommException;

/**
 * Handles the server messages of one type; bound by message type in the
 * {@link net.quaritor.comm.MessageHandlers} map.
 */
public interface MessageHandler<T> {
    /**
     * Called before each message is handled.
     */
    void onConnect();

    void handle(T message) throws CommException;

    void onDisconnect();
}
