package net.quaritor.comm.communication.processing;

import java.io.IOException;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The agent's outgoing side of the server connection: messages are queued here and written to the
 * socket by the connected state's writer thread.
 */
public interface OutgoingConnection {
    /**
     * Queues the message; false when the connection is not active.
     */
    boolean sendMessage(CommMsgBase msg) throws IOException;

    /**
     * Queues the message as a notification.
     */
    boolean sendNotify(CommMsgBase msg) throws IOException;

    /**
     * Queues an already framed buffer.
     */
    boolean sendBuffer(SotiDataBuffer buffer) throws IOException;

    /**
     * Blocks until a framed message is queued.
     */
    SotiDataBuffer take() throws InterruptedException;

    void activate();

    void deactivate();

    void clear();
}
