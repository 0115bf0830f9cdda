package net.quaritor.comm.communication.net;

/**
 * A socket to the server could not be made.
 */
public class ConnectionFactoryException extends Exception {
    public ConnectionFactoryException(final Throwable cause) {
        super(cause);
    }
}
