package net.quaritor.comm;

public enum ConnectionStatus {
    /**
     * Connecting to server
     */
    CONNECTING,
    /**
     * Disconnected
     */
    NO_CONNECTION,
    /**
     * Connected to server
     */
    CONNECTED,
    /**
     * Disconnect from server
     */
    DISCONNECT, ENROLLING, NO_NETWORK;

    /**
     * CONNECTING, CONNECTED and ENROLLING all count as not disconnected.
     */
    public boolean isDisconnected() {
        return this == DISCONNECT || this == NO_NETWORK || this == NO_CONNECTION;
    }
}
