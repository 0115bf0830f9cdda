package net.quaritor.comm.communication.net;

import java.io.IOException;

/**
 * A connected socket whose writes are given up when they block longer than its timeout.
 */
public interface GuardedSocket {
    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
