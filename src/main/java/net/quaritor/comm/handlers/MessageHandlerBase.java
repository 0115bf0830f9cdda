/*
 * Shared base for the comm message handlers: it keeps a connected flag driven by onConnect and
 * onDisconnect, and passes outgoing messages and buffers to the OutgoingConnection only while that
 * flag is set. When the flag is clear, sends are dropped with an error log rather than an
 * exception, so a caller that sends while disconnected carries on as if the send had happened.
 * Subclasses use sendMessage for unsolicited messages and sendResponse for answers, and share the
 * 8192-byte file block size.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.remotecontrol.RemoteControlTransport;

/**
 * The Message Handler Base class.
 * Implements interfaces toward:
 * - MessageHandler to process message
 * - RemoteControlTransport to send messages and manage connection
 * <p/>
 */
public abstract class MessageHandlerBase<T extends CommMsgBase> implements MessageHandler<T>, RemoteControlTransport {

    static final long BYTES_IN_KB = 1024L;
    /**
     * FileBlockHandler reads and skips files in units of this size, and FileInfoHandler adjusts
     * reported sizes by it.
     */
    static final int SYNC_FILE_BLOCK_SIZE = 8192;

    private final OutgoingConnection connection;
    private final Logger logger;
    /**
     * Starts false, so nothing is sent before the first onConnect.
     */
    private boolean connected;

    public MessageHandlerBase(final OutgoingConnection connection,
                              final Logger logger) {
        this.connection = connection;
        this.logger = logger;
    }

    @Override
    public void onConnect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onDisconnect() {
        connected = false;
    }

    public Logger getLogger() {
        return logger;
    }

    //===============================================================
    // common message handling

    /**
     * Sends a response message to the server.
     * Sets the response flag in the provided message and sends it to socket
     *
     * @param msg - message to be sent
     * @throws CommException      sending error
     */
    @Override
    public void sendResponse(CommMsgBase msg) throws CommException {
        // The flag is set on the caller's own message object and stays set if that object is
        // reused later.
        msg.setResponse();
        sendMessage(msg);
    }

    /**
     * Sends the message, provided as the input param
     *
     * @param msg     the message to be sent to the server
     * @throws CommException      socket writing error
     */
    @Override
    public void sendMessage(CommMsgBase msg) throws CommException {
        if (connected) {
            try {
                connection.sendMessage(msg);
            } catch (IOException err) {
                // Socket errors become CommException here, while sendBuffer lets the IOException
                // propagate unchanged.
                throw new CommException(err);
            }
        } else {
            // toString supplies the source tag in this log line, which is "MessageHandlerBase{}"
            // for the handlers shown.
            logger.error("[sendMessage]connection to ds is not available at the moment source[%s]", toString());
        }
    }

    @Override
    public String toString() {
        return "MessageHandlerBase{}";
    }

    /**
     * Sends the buffer to the socket.
     *
     * @param buffer - buffer to be sent
     * @throws java.io.IOException - socket writing error
     */
    @Override
    public void sendBuffer(SotiDataBuffer buffer) throws IOException {
        if (connected) {
            connection.sendBuffer(buffer);
        } else {
            logger.error("[sendBuffer]connection to ds is not available at the moment source[%s]", toString());
        }
    }

    @Override
    public void detach() {
        // nothing to release
    }
}
