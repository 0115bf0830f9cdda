/*
 * Presents one received datagram as an InputOutputStream: reads come from a buffer filled with the
 * datagram's bytes, and writes send datagrams back to the sender's address. Each stream opens its
 * own DatagramSocket on a system-chosen port for replies, and close shuts that socket.
 */
package net.quaritor.pocketcontroller.comm.server.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.pocketcontroller.comm.InputOutputStream;

public class UdpStream implements InputOutputStream {
    private final SocketAddress socketAddress;
    private final SotiDataBuffer dataBuffer = new SotiDataBuffer();
    private DatagramSocket socket;

    public static UdpStream fromDatagramPacket(final DatagramPacket packet) throws IOException {
        final SocketAddress socketAddress = packet.getSocketAddress();
        final UdpStream ret = new UdpStream(packet, socketAddress);

        ret.setSocket(new DatagramSocket());
        return ret;
    }

    private UdpStream(final DatagramPacket packet, final SocketAddress socketAddress) throws IOException {
        this.socketAddress = socketAddress;

        // Only the first getLength bytes are taken, since the packet's array is the server's
        // shared buffer and is longer than most datagrams.
        dataBuffer.write(packet.getData(), 0, packet.getLength());
        dataBuffer.rewind();
    }

    protected void setSocket(final DatagramSocket socket) {
        this.socket = socket;
    }

    @Override
    public int getConnectionType() {
        return 2;
    }

    @Override
    public int read(final byte[] data, final int off, final int len) throws IOException {
        // Reads are served from the buffered datagram only, never from the network.
        return dataBuffer.read(data, off, len);
    }

    @Override
    public void write(final byte[] data, final int off, final int len) throws IOException {
        // Each write becomes one datagram; write(buf, 0, 20) sends 20 bytes to the original
        // sender.
        final DatagramPacket udpPacket = new DatagramPacket(data, off, len, socketAddress);
        socket.send(udpPacket);
    }

    @Override
    public void close() {
        socket.close();
    }
}
