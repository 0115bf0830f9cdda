package net.quaritor.comm.communication;

/**
 * Told by {@link CommunicationManager} when the connection to the server changes.
 */
public interface CommunicationManagerListener {
    void onConnected();

    void onDisconnecting();

    void onDisconnected();
}
