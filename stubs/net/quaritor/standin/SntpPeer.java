package net.quaritor.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

/**
 * Stand-in for an SNTP time server (a server on the network that the agent's time sync asks):
 * answers SNTP requests on loopback with this machine's clock moved by a given offset, and prints
 * each request. Run: java ... net.quaritor.standin.SntpPeer [port] [offsetMillis]
 */
public final class SntpPeer implements Runnable, AutoCloseable {
    private final DatagramSocket socket;
    private final long offsetMillis;

    public SntpPeer(final int port, final long offsetMillis) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.offsetMillis = offsetMillis;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public SntpPeer start() {
        final Thread thread = new Thread(this, "SntpPeer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        final byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                final DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                final TimeStamp received = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
                final NtpV3Impl in = new NtpV3Impl();
                in.setDatagramPacket(request);
                System.out.println("[SntpPeer] request from " + request.getSocketAddress() + " mode " + in.getModeName());
                final NtpV3Impl out = new NtpV3Impl();
                out.setMode(NtpV3Packet.MODE_SERVER);
                out.setVersion(in.getVersion());
                out.setStratum(1);
                out.setReferenceId(0x4C4F434C);
                out.setReferenceTime(received);
                out.setOriginateTimeStamp(in.getTransmitTimeStamp());
                out.setReceiveTimeStamp(received);
                out.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis));
                final DatagramPacket answer = out.getDatagramPacket();
                answer.setSocketAddress(request.getSocketAddress());
                socket.send(answer);
            } catch (final IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[SntpPeer] " + e);
                }
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(final String[] args) throws IOException {
        final SntpPeer peer = new SntpPeer(args.length > 0 ? Integer.parseInt(args[0]) : 1123,
                args.length > 1 ? Long.parseLong(args[1]) : 0);
        System.out.println("[SntpPeer] listening on 127.0.0.1:" + peer.getPort());
        peer.run();
    }
}
