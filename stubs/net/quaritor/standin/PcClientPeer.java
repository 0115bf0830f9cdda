package net.quaritor.standin;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.quaritor.comm.FileInfo;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.remotecontrol.PocketCommMsg;
import net.quaritor.remotecontrol.SotiProtocolCheck;
import net.quaritor.remotecontrol.SotiReturnCode;

/**
 * Stand-in for the desktop program that drives the remote-control app: asks for discovery, opens a
 * session, sends the commands named on its command line and prints the replies.
 * <p>
 * Run: java ... net.quaritor.standin.PcClientPeer host command... with the commands
 * {@code discover}, {@code discover-udp}, {@code connect [password]}, {@code info}, {@code ls path},
 * {@code mkdir path}, {@code rm path}, {@code cp src dst}, {@code mv src dst},
 * {@code put localFile path}, {@code get path localFile}, {@code touch path unixMillis},
 * {@code screen frames [png]}, {@code key keyCode}, {@code tap x y}, {@code bye}.
 */
public final class PcClientPeer implements AutoCloseable {

    public static final int DISCOVERY_PORT = 5496;
    public static final int SESSION_PORT = 5493;
    private static final String DISCOVERY_KEYWORD = "PCPROANDROID";
    private static final int BLOCK_SIZE = 4096;
    private static final int FILE_RECORD_SIZE = 560;
    private static final int MAX_PATH = 260;
    private static final long WINDOWS_EPOCH_BIAS_MILLIS = 11644473600000L;

    private final Logger logger = new Logger(Collections.emptyList());
    private final PrintStream out;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream output;
    private int encryptCode;
    private int decryptCode;
    private int framesSeen;
    private SotiDataBuffer lastFrame;

    public PcClientPeer(final String host, final int port, final PrintStream out) throws IOException {
        this.out = out;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        socket.setSoTimeout(30000);
        in = new DataInputStream(socket.getInputStream());
        output = socket.getOutputStream();
    }

    /**
     * Asks for the device description over TCP.
     */
    public static String discover(final String host) throws IOException {
        try (Socket tcp = new Socket(host, DISCOVERY_PORT)) {
            tcp.setSoTimeout(10000);
            tcp.getOutputStream().write(discoveryRequest());
            final DataInputStream reply = new DataInputStream(tcp.getInputStream());
            final byte[] data = new byte[reply.readInt()];
            reply.readFully(data);
            return new SotiDataBuffer(data).readString();
        }
    }

    /**
     * Asks for the device description with one datagram, as sent to the multicast group.
     */
    public static String discoverUdp(final String host) throws IOException {
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(10000);
            final byte[] request = discoveryRequest();
            udp.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), DISCOVERY_PORT));
            final DatagramPacket reply = new DatagramPacket(new byte[10240], 10240);
            udp.receive(reply);
            final SotiDataBuffer buffer = new SotiDataBuffer(reply.getData(), 0, reply.getLength());
            buffer.readInt();
            return buffer.readString();
        }
    }

    private static byte[] discoveryRequest() throws IOException {
        final SotiDataBuffer keyword = new SotiDataBuffer();
        keyword.writeString(DISCOVERY_KEYWORD);
        final SotiDataBuffer request = new SotiDataBuffer();
        request.writeInt(keyword.getLength());
        request.write(keyword.getArray(), 0, keyword.getLength());
        return request.toArray();
    }

    /**
     * The handshake; returns the device's last {@link SotiReturnCode}.
     */
    public int connect(final String password) throws IOException {
        final SotiProtocolCheck check = new SotiProtocolCheck(new byte[8]);
        check.init();
        final int deskCode = SotiProtocolCheck.getRand();
        check.set(true, deskCode);
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.write(check.toByteArray());
        payload.writeInt(0);
        payload.writeInt(0);
        PocketCommMsg reply = request(RemoteControlCmdEngine.CMD_CONNECT, payload);
        if (reply.getErrorCode() == SotiReturnCode.PCR_LOGIN_REQUIRED && password != null) {
            final SotiDataBuffer login = new SotiDataBuffer();
            login.writeString(password);
            reply = request(RemoteControlCmdEngine.CMD_LOGIN, login);
        }
        if (reply.getErrorCode() == SotiReturnCode.PCR_OK) {
            final byte[] answer = new byte[8];
            reply.getPayload().read(answer);
            encryptCode = deskCode;
            decryptCode = new SotiProtocolCheck(answer).get(false);
        }
        out.println("[PcClientPeer] connect -> " + reply.getErrorCode());
        return reply.getErrorCode();
    }

    /**
     * Sends one request and reads until its answer, acknowledging screen frames met on the way.
     */
    public PocketCommMsg request(final int command, final SotiDataBuffer payload) throws IOException {
        send(command, payload);
        while (true) {
            final PocketCommMsg msg = receive();
            if (msg.getCommand() == command) {
                return msg;
            }
        }
    }

    private void send(final int command, final SotiDataBuffer payload) throws IOException {
        final PocketCommMsg msg = new PocketCommMsg(logger, command, true);
        if (payload != null) {
            msg.getPayload().write(payload.getArray(), 0, payload.getLength());
        }
        final SotiDataBuffer buffer = new SotiDataBuffer();
        msg.serialize(buffer, 1, (byte) encryptCode);
        output.write(buffer.getArray(), 0, buffer.getLength());
        output.flush();
    }

    private PocketCommMsg receive() throws IOException {
        final int size = in.readInt();
        final byte[] packet = new byte[size];
        packet[0] = (byte) (size >>> 24);
        packet[1] = (byte) (size >>> 16);
        packet[2] = (byte) (size >>> 8);
        packet[3] = (byte) size;
        in.readFully(packet, 4, size - 4);
        final PocketCommMsg msg = new PocketCommMsg(logger);
        if (!msg.deserialize(new SotiDataBuffer(packet), (byte) decryptCode)) {
            throw new IOException("bad packet");
        }
        if (msg.getCommand() == RemoteControlScreenEngine.CMD_SCREEN_DATA) {
            framesSeen++;
            lastFrame = msg.getPayload();
            send(RemoteControlScreenEngine.CMD_SCREEN_ACK, null);
        }
        return msg;
    }

    public int code(final int command, final String... strings) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        for (final String s : strings) {
            payload.writeString(s);
        }
        final int code = request(command, payload).getErrorCode();
        out.println("[PcClientPeer] command " + command + " " + Arrays.toString(strings) + " -> " + code);
        return code;
    }

    public String info() throws IOException {
        final SotiDataBuffer b = littleEndian(request(RemoteControlCmdEngine.CMD_DEVICE_INFO, null).getPayload());
        final int size = b.readInt();
        final int platform = b.readInt();
        b.skipBytes(4 + 2 + 2 + 4);
        final int os = b.readInt();
        b.skipBytes(4 + 4);
        final long ramTotal = b.readLong();
        b.skipBytes(8 * 5);
        final String text = String.format("size=%d platform=%d os=%d.%d ram=%d screen=%dx%d@%d network=%d battery(status=%d level=%d)",
                size, platform, os >> 16, os & 0xFFFF, ramTotal, b.readInt(), b.readInt(), b.readInt(), b.readInt(),
                b.readInt(), b.readInt());
        out.println("[PcClientPeer] info -> " + text);
        return text;
    }

    /**
     * @return the names listed, a directory's with a trailing "/"; null on an error code.
     */
    public List<String> list(final String path) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.writeString(path);
        final PocketCommMsg reply = request(RemoteControlCmdEngine.CMD_LIST_FILES, payload);
        out.println("[PcClientPeer] ls " + path + " -> " + reply.getErrorCode());
        if (reply.getErrorCode() != 0) {
            return null;
        }
        final SotiDataBuffer b = littleEndian(reply.getPayload());
        final List<String> names = new ArrayList<>();
        while (b.available() >= FILE_RECORD_SIZE) {
            final int attributes = b.readInt();
            b.skipBytes(8 * 3);
            final long size = ((long) b.readInt() << 32) | (b.readInt() & 0xFFFFFFFFL);
            b.readInt();
            final String name = b.readCharArray(MAX_PATH).trim();
            names.add((attributes & FileInfo.FILE_ATTRIBUTE_DIRECTORY) != 0 ? name + "/" : name);
            out.println("[PcClientPeer]   " + name + " " + size + " attr=0x" + Integer.toHexString(attributes));
        }
        return names;
    }

    public int put(final byte[] data, final String path) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.writeString(path);
        payload.writeInt(data.length);
        payload.writeInt(BLOCK_SIZE);
        int code = request(RemoteControlCmdEngine.CMD_DOWNLOAD_FILE, payload).getErrorCode();
        for (int offset = 0; code == 0 && offset < data.length; offset += BLOCK_SIZE) {
            final SotiDataBuffer block = new SotiDataBuffer();
            block.write(data, offset, Math.min(BLOCK_SIZE, data.length - offset));
            code = request(RemoteControlCmdEngine.CMD_DOWNLOAD_FILE_DATA, block).getErrorCode();
        }
        out.println("[PcClientPeer] put " + path + " (" + data.length + " bytes) -> " + code);
        return code;
    }

    /**
     * @return the file's bytes, or null on an error code.
     */
    public byte[] get(final String path) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.writeString(path);
        payload.writeInt(BLOCK_SIZE);
        final PocketCommMsg reply = request(RemoteControlCmdEngine.CMD_UPLOAD_FILE, payload);
        out.println("[PcClientPeer] get " + path + " -> " + reply.getErrorCode());
        if (reply.getErrorCode() != 0) {
            return null;
        }
        final byte[] data = new byte[reply.getPayload().readInt()];
        for (int offset = 0; offset < data.length; ) {
            final SotiDataBuffer block = new SotiDataBuffer();
            block.writeInt(offset);
            block.writeInt(BLOCK_SIZE);
            final SotiDataBuffer answer = request(RemoteControlCmdEngine.CMD_UPLOAD_FILE_DATA, block).getPayload();
            final int length = answer.getLength();
            if (length == 0) {
                break;
            }
            answer.read(data, offset, length);
            offset += length;
        }
        return data;
    }

    public int copyOrMove(final int command, final String source, final String destination) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.writeString(source);
        payload.writeString(destination);
        payload.writeByte(0);
        final int code = request(command, payload).getErrorCode();
        out.println("[PcClientPeer] command " + command + " " + source + " " + destination + " -> " + code);
        return code;
    }

    public int touch(final String path, final long unixMillis) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        payload.writeString(path);
        payload.writeLong((unixMillis + WINDOWS_EPOCH_BIAS_MILLIS) * 10000L);
        final int code = request(RemoteControlCmdEngine.CMD_SET_FILE_TIME, payload).getErrorCode();
        out.println("[PcClientPeer] touch " + path + " -> " + code);
        return code;
    }

    /**
     * Starts the screen, waits for the given number of frames, stops it and returns the last frame
     * (width, height, bits per pixel, pixels).
     */
    public SotiDataBuffer screen(final int frames) throws IOException {
        final SotiDataBuffer settings = new SotiDataBuffer();
        settings.writeInt(1);
        settings.writeInt(16);
        settings.writeInt(80);
        final PocketCommMsg reply = request(RemoteControlScreenEngine.CMD_SCREEN_START, settings);
        final SotiDataBuffer b = reply.getPayload();
        out.println("[PcClientPeer] screen -> " + reply.getErrorCode()
                + (reply.getErrorCode() == 0 ? String.format(" %dx%d@%d rotation %d", b.readInt(), b.readInt(), b.readInt(), b.readInt()) : ""));
        final int target = framesSeen + frames;
        while (reply.getErrorCode() == 0 && framesSeen < target) {
            receive();
        }
        request(RemoteControlScreenEngine.CMD_SCREEN_STOP, null);
        if (lastFrame != null) {
            lastFrame.rewind();
            out.println(String.format("[PcClientPeer] frames %d, last %dx%d@%d", framesSeen, lastFrame.readInt(),
                    lastFrame.readInt(), lastFrame.readInt()));
            lastFrame.rewind();
        }
        return lastFrame;
    }

    public static void writePng(final SotiDataBuffer frame, final File file) throws IOException {
        final int width = frame.readInt();
        final int height = frame.readInt();
        final int bpp = frame.readInt();
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb;
                if (bpp == 16) {
                    final int p = frame.readShort() & 0xFFFF;
                    rgb = ((p & 0xF800) << 8) | ((p & 0x07E0) << 5) | ((p & 0x001F) << 3);
                } else {
                    rgb = frame.readInt();
                }
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }

    public int input(final int command, final int... values) throws IOException {
        final SotiDataBuffer payload = new SotiDataBuffer();
        for (final int value : values) {
            payload.writeInt(value);
        }
        final int code = request(command, payload).getErrorCode();
        out.println("[PcClientPeer] input " + command + " " + Arrays.toString(values) + " -> " + code);
        return code;
    }

    private static SotiDataBuffer littleEndian(final SotiDataBuffer payload) {
        return new SotiDataBuffer(payload.getArray(), 0, payload.getLength(), false);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(final String[] args) throws Exception {
        final String host = args[0];
        PcClientPeer client = null;
        for (int i = 1; i < args.length; i++) {
            final String cmd = args[i];
            final String a1 = i + 1 < args.length ? args[i + 1] : null;
            final String a2 = i + 2 < args.length ? args[i + 2] : null;
            switch (cmd) {
                case "discover": System.out.println("[PcClientPeer] discover -> " + discover(host)); break;
                case "discover-udp": System.out.println("[PcClientPeer] discover-udp -> " + discoverUdp(host)); break;
                case "connect":
                    client = new PcClientPeer(host, SESSION_PORT, System.out);
                    final boolean hasPassword = a1 != null && !isCommand(a1);
                    client.connect(hasPassword ? a1 : null);
                    i += hasPassword ? 1 : 0;
                    break;
                case "info": client.info(); break;
                case "ls": client.list(a1); i++; break;
                case "mkdir": client.code(RemoteControlCmdEngine.CMD_MAKE_DIRECTORY, a1); i++; break;
                case "rm": client.code(RemoteControlCmdEngine.CMD_DELETE_FILE, a1); i++; break;
                case "cp": client.copyOrMove(RemoteControlCmdEngine.CMD_COPY_FILE, a1, a2); i += 2; break;
                case "mv": client.copyOrMove(RemoteControlCmdEngine.CMD_MOVE_FILE, a1, a2); i += 2; break;
                case "put": client.put(Files.readAllBytes(new File(a1).toPath()), a2); i += 2; break;
                case "get":
                    final byte[] data = client.get(a1);
                    if (data != null) {
                        Files.write(new File(a2).toPath(), data);
                    }
                    i += 2;
                    break;
                case "touch": client.touch(a1, Long.parseLong(a2)); i += 2; break;
                case "screen":
                    final SotiDataBuffer frame = client.screen(Integer.parseInt(a1));
                    final boolean hasPng = a2 != null && !isCommand(a2);
                    if (frame != null && hasPng) {
                        writePng(frame, new File(a2));
                        System.out.println("[PcClientPeer] frame written to " + a2);
                    }
                    i += hasPng ? 2 : 1;
                    break;
                case "key":
                    client.input(RemoteControlScreenEngine.CMD_KEY_EVENT, 0, Integer.parseInt(a1), 0);
                    client.input(RemoteControlScreenEngine.CMD_KEY_EVENT, 1, Integer.parseInt(a1), 0);
                    i++;
                    break;
                case "tap":
                    client.input(RemoteControlScreenEngine.CMD_TOUCH_EVENT, 0, Integer.parseInt(a1), Integer.parseInt(a2));
                    client.input(RemoteControlScreenEngine.CMD_TOUCH_EVENT, 1, Integer.parseInt(a1), Integer.parseInt(a2));
                    i += 2;
                    break;
                case "bye": client.code(RemoteControlCmdEngine.CMD_DISCONNECT); client.close(); break;
                default: throw new IllegalArgumentException("unknown command " + cmd);
            }
        }
    }

    private static boolean isCommand(final String word) {
        return Arrays.asList("discover", "discover-udp", "connect", "info", "ls", "mkdir", "rm", "cp", "mv", "put", "get",
                "touch", "screen", "key", "tap", "bye").contains(word);
    }
}
