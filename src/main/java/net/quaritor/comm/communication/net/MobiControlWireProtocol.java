/*
 * Frames packets on a GuardedSocket. Each packet starts with a 4-byte big-endian length that
 * counts the header itself, and read returns a SotiDataBuffer holding header plus body, rewound to
 * the start. readPacketSize fills sizeHolder, which intBuffer views, and readBytes loops over
 * partial socket reads until exactly the requested count arrives. write adds no framing and sends
 * the buffer's first getLength() bytes as they are.
 */
package net.quaritor.comm.communication.net;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.quaritor.comm.misc.SotiDataBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type Mobi control wire protocol.
 */
public class MobiControlWireProtocol implements WireProtocol {

    private static final int END_OF_STREAM = -1;
    private static final int INT_SIZE = 4;

    /**
     * Shared by readPacketSize and read, because the header bytes read here are copied into the
     * result; two read calls must therefore not overlap on one instance.
     */
    private final byte[] sizeHolder = new byte[INT_SIZE];

    private final GuardedSocket socket;
    private final IntBuffer intBuffer;

    /**
     * Instantiates a new Mobi control wire protocol.
     *
     * @param socket the socket
     */
    public MobiControlWireProtocol(@NotNull final GuardedSocket socket) {
        this.socket = socket;
        final ByteBuffer byteBuffer = ByteBuffer.wrap(sizeHolder);
        // The int view shares sizeHolder's bytes and uses ByteBuffer's default big-endian order,
        // so the bytes 00 00 00 0A read as 10.
        intBuffer = byteBuffer.asIntBuffer();
    }

    @Nullable
    @Override
    public SotiDataBuffer read() throws IOException {
        final int packetSize = readPacketSize();
        final SotiDataBuffer result;
        if (packetSize < 0) {
            result = null;
        } else {
            // For example, a size of 10 gives a buffer of capacity 14: the 4 header bytes go
            // first, then 6 body bytes are read at offset 4, and the length is set to 10, the full
            // packet.
            result = new SotiDataBuffer(sizeHolder.length + packetSize);
            result.write(sizeHolder);
            result.ensureCapacity(packetSize);
            readBytes(result.getRawData(), INT_SIZE, packetSize - INT_SIZE);
            result.setLength(packetSize);
            result.rewind();
        }
        return result;
    }

    private void readBytes(final byte[] dataBuffer, final int offset, final int length) throws IOException {
        int totalRead = 0;
        int toRead = length;
        int tmpOffset = offset;
        // A socket read may return fewer bytes than asked, so the offset and the remaining count
        // advance until all bytes arrive; a length of 0 reads nothing.
        while(totalRead < length) {
            final int packetBytesRead = socket.read(dataBuffer, tmpOffset, toRead);
            // An end of stream in the middle of a packet becomes an EOFException rather than a
            // short result.
            if (packetBytesRead == END_OF_STREAM) {
                throw new EOFException("[MobiControlWireProtocol][readBytes] Connection closed by the server");
            } else {
                totalRead += packetBytesRead;
                tmpOffset += packetBytesRead;
                toRead -= packetBytesRead;
            }
        }
    }

    private int readPacketSize() throws IOException {
        readBytes(sizeHolder, 0, sizeHolder.length);
        ((Buffer) intBuffer).rewind();
        final int packetSize = intBuffer.get();
        // Sizes below 6, negatives included, are rejected, so read always receives a value of at
        // least 6.
        if (packetSize < 6) {
            throw new IOException("[MobiControlWireProtocol][read] Invalid packet size: " + packetSize);
        }
        return packetSize;
    }

    @Override
    public void write(@Nullable final SotiDataBuffer data) throws IOException {
        // A null buffer is ignored rather than sent.
        if (data != null) {
            socket.write(data.getRawData(), 0, data.getLength());
        }
    }
}
