package net.quaritor.comm.communication.net;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * The interface Wire protocol.
 */
public interface WireProtocol {

    /**
     * Read byte buffer.
     *
     * @return the byte buffer
     * @throws IOException the io exception
     */
    @Nullable
    SotiDataBuffer read() throws IOException;

    /**
     * Write.
     *
     * @param data the data
     * @throws IOException the io exception
     */
    void write(@Nullable SotiDataBuffer data) throws IOException;
}
