package net.quaritor.comm.communication.processing;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Framed messages read from the server, waiting to be decoded and handled.
 */
public interface IncomingMessageQueue {
    void put(SotiDataBuffer message) throws InterruptedException;

    SotiDataBuffer take() throws InterruptedException;
}
