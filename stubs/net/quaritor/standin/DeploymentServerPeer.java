package net.quaritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Stand-in for the deployment server the agent connects to: listens on loopback, speaks the agent's
 * wire format (4-byte length, 28-byte header, optional XOR and zlib body), answers each device info
 * (22) with a result code (21), sends the messages it is told and prints every message the agent
 * sends.
 * <p>
 * Run: {@code java -cp target/classes:$(cat target/classpath.txt) net.quaritor.standin.DeploymentServerPeer
 * [--port n] [--tls] [--result code] [--seconds n] [--pulse] [--script text] [--config "Key=value;..."]
 * [--file local=remote] [--dir remoteDir] [--packages "Pck1=name;..."] [--content "name"] [--binary subType]}.
 * The messages are sent, in that order, after the agent's first device info; {@code \n} in a script
 * is a line break.
 */
public final class DeploymentServerPeer implements Closeable {
    public static final int RESULT = 21;
    public static final int DEVICE_INFO = 22;
    public static final int DEVICE_CONFIG = 23;
    public static final int PACKAGE_LIST = 24;
    public static final int FILE_BLOCK = 25;
    public static final int SCRIPT = 28;
    public static final int FILE_INFO = 30;
    public static final int DIRECTORY_INFO = 31;
    public static final int BINARY_DATA = 33;
    public static final int CONTENT_INFO = 80;
    public static final int PULSE = 3;

    public static final int RESPONSE = 1;
    public static final int NOTIFY = 2;
    private static final int COMPRESSED = 16;
    private static final int ENCRYPTED = 32;
    private static final int HEADER_SIZE = 28;
    private static final int BLOCK_SIZE = 8192;
    private static final int LAST_BLOCK = 200;
    private static final int FLAG_CREATE_FOLDER = 0x100;

    /**
     * One message as it travels: type, flags, sequence id and the plain body.
     */
    public static final class Packet {
        public final int type;
        public final int flags;
        public final int seqId;
        public final byte[] body;

        Packet(final int type, final int flags, final int seqId, final byte[] body) {
            this.type = type;
            this.flags = flags;
            this.seqId = seqId;
            this.body = body;
        }

        public boolean isResponse() {
            return (flags & RESPONSE) != 0;
        }

        public SotiDataBuffer body() {
            return new SotiDataBuffer(body, 0, body.length);
        }

        @Override
        public String toString() {
            return String.format("type=%d %s seq=%d size=%d", type,
                    isResponse() ? "response" : (flags & NOTIFY) != 0 ? "notify" : "request", seqId, body.length);
        }
    }

    private final ServerSocket serverSocket;
    private final PrintStream out;
    private final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();
    private final List<Packet> toSend = new ArrayList<>();
    private volatile int resultCode;
    private volatile Socket socket;
    private volatile OutputStream output;
    private int nextSeqId = 1;

    public DeploymentServerPeer(final int port, final PrintStream out) throws IOException {
        this(new ServerSocket(port, 1, InetAddress.getLoopbackAddress()), out);
    }

    /**
     * A server speaking TLS with a new certificate for 127.0.0.1 issued by the stand-in's own new
     * certificate authority (both made with the JDK's keytool); like a server with an incomplete
     * chain, it presents its certificate without the authority's.
     */
    public static DeploymentServerPeer withTls(final int port, final PrintStream out) throws Exception {
        final File dir = Files.createTempDirectory("deployment-server").toFile();
        final String keyStore = new File(dir, "keys.p12").getPath();
        keytool(dir, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=StandInCA", "-ext", "bc:c");
        keytool(dir, "-genkeypair", "-alias", "ds", "-keyalg", "RSA", "-dname", "CN=127.0.0.1");
        keytool(dir, "-certreq", "-alias", "ds", "-file", new File(dir, "ds.csr").getPath());
        keytool(dir, "-gencert", "-alias", "ca", "-infile", new File(dir, "ds.csr").getPath(), "-outfile",
                new File(dir, "ds.pem").getPath(), "-ext", "san=ip:127.0.0.1");
        keytool(dir, "-importcert", "-alias", "ds", "-noprompt", "-file", new File(dir, "ds.pem").getPath());
        final char[] password = "standin".toCharArray();
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(keyStore).toPath())) {
            keys.load(in, password);
        }
        final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        final X509KeyManager full = (X509KeyManager) factory.getKeyManagers()[0];
        final X509KeyManager leafOnly = new X509ExtendedKeyManager() {
            @Override
            public String[] getClientAliases(final String keyType, final Principal[] issuers) {
                return full.getClientAliases(keyType, issuers);
            }

            @Override
            public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
                return full.chooseClientAlias(keyType, issuers, socket);
            }

            @Override
            public String[] getServerAliases(final String keyType, final Principal[] issuers) {
                return new String[]{"ds"};
            }

            @Override
            public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
                return "ds";
            }

            @Override
            public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine) {
                return "ds";
            }

            @Override
            public X509Certificate[] getCertificateChain(final String alias) {
                return new X509Certificate[]{full.getCertificateChain(alias)[0]};
            }

            @Override
            public PrivateKey getPrivateKey(final String alias) {
                return full.getPrivateKey(alias);
            }
        };
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[]{leafOnly}, null, null);
        return new DeploymentServerPeer(context.getServerSocketFactory().createServerSocket(port, 1,
                InetAddress.getLoopbackAddress()), out);
    }

    private static void keytool(final File dir, final String... args) throws IOException, InterruptedException {
        final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-storetype", "PKCS12", "-keystore", new File(dir, "keys.p12").getPath(), "-storepass", "standin",
                "-keypass", "standin", "-validity", "30"));
        command.addAll(Arrays.asList(args));
        if (args[0].equals("-certreq") || args[0].equals("-importcert")) {
            command.remove("-validity");
            command.remove("30");
        }
        final Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed");
        }
    }

    private DeploymentServerPeer(final ServerSocket serverSocket, final PrintStream out) {
        this.serverSocket = serverSocket;
        this.out = out;
        final Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "DeploymentServerPeer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The code that answers each device info from the agent.
     */
    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Queues a message to send after the agent's next device info.
     */
    public synchronized void queue(final int type, final SotiDataBuffer body) {
        toSend.add(new Packet(type, 0, 0, Arrays.copyOf(body.getArray(), body.getLength())));
    }

    /**
     * Waits for the next message of the type from the agent, skipping others; null on timeout.
     */
    public Packet await(final int type, final long timeoutMillis) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
            final Packet packet = received.poll(left, TimeUnit.MILLISECONDS);
            if (packet != null && packet.type == type) {
                return packet;
            }
        }
        return null;
    }

    public boolean isConnected() {
        final Socket current = socket;
        return current != null && !current.isClosed();
    }

    /**
     * Drops the agent's connection, as a server going away would.
     */
    public void dropConnection() throws IOException {
        final Socket current = socket;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public void close() throws IOException {
        dropConnection();
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket accepted = serverSocket.accept()) {
                socket = accepted;
                output = accepted.getOutputStream();
                out.println("[ds] agent connected from " + accepted.getRemoteSocketAddress());
                readLoop(new DataInputStream(accepted.getInputStream()));
            } catch (final IOException e) {
                out.println("[ds] connection ended: " + e);
            }
        }
    }

    private void readLoop(final DataInputStream in) throws IOException {
        while (true) {
            final int size = in.readInt();
            final byte[] message = new byte[size];
            writeInt(message, 0, size);
            in.readFully(message, 4, size - 4);
            final Packet packet = decode(message);
            out.println("[ds] <- " + packet + " " + describe(packet));
            received.add(packet);
            if (packet.type == DEVICE_INFO && !packet.isResponse()) {
                final SotiDataBuffer result = new SotiDataBuffer();
                result.writeInt(resultCode);
                send(RESULT, 0, result);
                sendQueued();
            }
        }
    }

    private synchronized void sendQueued() throws IOException {
        for (final Packet packet : toSend) {
            send(packet.type, 0, packet.body());
        }
        toSend.clear();
    }

    public void send(final int type, final int flags, final SotiDataBuffer body) throws IOException {
        final int seqId;
        synchronized (this) {
            seqId = nextSeqId++;
        }
        send(type, flags, seqId, body);
    }

    private synchronized void send(final int type, final int flags, final int seqId, final SotiDataBuffer body)
            throws IOException {
        final int length = body.getLength();
        final byte[] message = new byte[HEADER_SIZE + length];
        writeInt(message, 0, message.length);
        message[4] = (byte) 0xD5;
        message[5] = (byte) type;
        writeInt(message, 6, seqId);
        message[10] = 1;
        writeInt(message, 11, flags);
        writeInt(message, 20, Integer.reverseBytes(length));
        System.arraycopy(body.getArray(), 0, message, HEADER_SIZE, length);
        out.println("[ds] -> " + new Packet(type, flags, seqId, Arrays.copyOf(body.getArray(), length)));
        output.write(message);
        output.flush();
    }

    private static Packet decode(final byte[] message) throws IOException {
        final int type = message[5] & 0xff;
        final int seqId = readInt(message, 6);
        final int flags = readInt(message, 11);
        int offset = HEADER_SIZE;
        byte[] body;
        if ((flags & ENCRYPTED) != 0) {
            final int code = (readInt(message, HEADER_SIZE) ^ 0xffffffd5 ^ 0x95) & 0xff;
            offset += 4;
            body = Arrays.copyOfRange(message, offset, message.length);
            for (int i = 0; i < body.length; i++) {
                body[i] ^= code;
            }
        } else {
            body = Arrays.copyOfRange(message, offset, message.length);
        }
        if ((flags & COMPRESSED) != 0) {
            body = inflate(body);
        }
        return new Packet(type, flags, seqId, body);
    }

    private static byte[] inflate(final byte[] data) throws IOException {
        final InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(data));
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        final byte[] buffer = new byte[BLOCK_SIZE];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            result.write(buffer, 0, read);
        }
        return result.toByteArray();
    }

    /**
     * What the message says, as far as the stand-in reads it.
     */
    private static String describe(final Packet packet) {
        try {
            final SotiDataBuffer body = packet.body();
            switch (packet.type) {
                case DEVICE_INFO:
                case DEVICE_CONFIG:
                    return body.readString();
                case RESULT:
                case BINARY_DATA:
                    return "code=" + body.readInt();
                case 1:
                    return "conn-info name=" + body.readString() + " type=" + body.readByte();
                case FILE_INFO:
                    return "file=" + body.readString() + " flags=" + body.readInt() + " attr=" + body.readInt()
                            + " size=" + body.readInt();
                case FILE_BLOCK:
                    return "status=" + body.readInt();
                case DIRECTORY_INFO:
                    return describeDirectory(body);
                case 32:
                    return "notify=" + body.readInt() + " " + body.readString();
                default:
                    return "";
            }
        } catch (final IOException e) {
            return "(unreadable: " + e.getMessage() + ")";
        }
    }

    private static String describeDirectory(final SotiDataBuffer body) throws IOException {
        final StringBuilder text = new StringBuilder();
        final int subType = body.readInt();
        text.append("dir=").append(body.readString()).append(" sub=").append(subType);
        body.skipBytes(8);
        final int count = body.readInt();
        for (int i = 0; i < count; i++) {
            text.append(' ').append(body.readString());
            body.skipBytes(4 + 4 + 16);
        }
        return text.toString();
    }

    public static SotiDataBuffer script(final String script) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeString(script);
        body.writeInt(0);
        body.writeInt(0);
        body.writeBlob(new byte[0]);
        return body;
    }

    public static SotiDataBuffer config(final String keyValues) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeString(keyValues);
        return body;
    }

    public static SotiDataBuffer directoryRequest(final String remoteDir) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(0);
        body.writeString(remoteDir);
        body.writeLong(0);
        body.writeInt(0);
        return body;
    }

    public static SotiDataBuffer binary(final int subType) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(subType);
        body.writeBlob(new byte[0]);
        return body;
    }

    public static SotiDataBuffer packages(final String packageKeyValues) throws IOException {
        final SotiDataBuffer list = new SotiDataBuffer();
        list.writeString("");
        list.writeString(packageKeyValues);
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(1);
        body.writeBuffer(list);
        return body;
    }

    /**
     * A content info list (80) of one file with the given name, as the last message of its series.
     */
    public static SotiDataBuffer contentList(final String name) throws IOException {
        return contentList(name, name, 0, 0);
    }

    /**
     * A content info list (80) of one file, id 1 version 1, in the given folder, of the given size,
     * modified and created at the given Windows file time (100 ns steps since 1601).
     */
    public static SotiDataBuffer contentList(final String folder, final String name, final long size,
                                             final long windowsTime) throws IOException {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeInt(0);
        body.writeInt(0);
        body.writeInt(1);
        body.writeInt(1);
        body.writeInt(1);
        body.writeInt(0);
        body.writeLong(size);
        body.writeLong(windowsTime);
        body.writeLong(windowsTime);
        // folder, source file, friendly name, description, version
        body.writeString(folder);
        body.writeString(name);
        body.writeString(name);
        body.writeString("");
        body.writeString("1");
        body.writeLong(0);
        body.writeLong(0);
        body.writeInt(0);
        body.writeString("");
        body.writeInt(0);
        body.writeInt(0);
        body.writeInt(0);
        return body;
    }

    /**
     * Queues a file: its info (asking the agent to create the folder), then its blocks.
     */
    public void queueFile(final File local, final String remote) throws IOException {
        final SotiDataBuffer info = new SotiDataBuffer();
        info.writeString(remote);
        info.writeInt(FLAG_CREATE_FOLDER);
        info.writeInt(0);
        info.writeInt((int) local.length());
        info.writeLong(0);
        info.writeLong(0);
        info.writeLong(0);
        queue(FILE_INFO, info);
        final byte[] data = Files.readAllBytes(local.toPath());
        final int blocks = Math.max(1, (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        for (int block = 0; block < blocks; block++) {
            final SotiDataBuffer blockBody = new SotiDataBuffer();
            blockBody.writeInt(block == blocks - 1 ? LAST_BLOCK : 0);
            blockBody.writeString(remote);
            blockBody.writeInt(block);
            final int from = block * BLOCK_SIZE;
            blockBody.writeBlob(data, from, Math.min(BLOCK_SIZE, data.length - from));
            queue(FILE_BLOCK, blockBody);
        }
    }

    private static void writeInt(final byte[] array, final int offset, final int value) {
        array[offset] = (byte) (value >>> 24);
        array[offset + 1] = (byte) (value >>> 16);
        array[offset + 2] = (byte) (value >>> 8);
        array[offset + 3] = (byte) value;
    }

    private static int readInt(final byte[] array, final int offset) {
        return ((array[offset] & 0xff) << 24) | ((array[offset + 1] & 0xff) << 16)
                | ((array[offset + 2] & 0xff) << 8) | (array[offset + 3] & 0xff);
    }

    public static void main(final String[] args) throws Exception {
        int port = 5494;
        int seconds = 60;
        boolean pulse = false;
        final List<String> rest = new ArrayList<>(Arrays.asList(args));
        for (int i = 0; i + 1 < rest.size(); i += 2) {
            if ("--port".equals(rest.get(i))) {
                port = Integer.parseInt(rest.get(i + 1));
            } else if ("--seconds".equals(rest.get(i))) {
                seconds = Integer.parseInt(rest.get(i + 1));
            }
        }
        final DeploymentServerPeer server = rest.contains("--tls") ? withTls(port, System.out)
                : new DeploymentServerPeer(port, System.out);
        System.out.println("[ds] listening on 127.0.0.1:" + server.getPort());
        for (int i = 0; i < rest.size(); i++) {
            final String option = rest.get(i);
            if ("--pulse".equals(option) || "--tls".equals(option)) {
                pulse |= "--pulse".equals(option);
                continue;
            }
            final String value = i + 1 < rest.size() ? rest.get(++i) : "";
            switch (option) {
                case "--result": server.setResultCode(Integer.parseInt(value)); break;
                case "--script": server.queue(SCRIPT, script(value.replace("\\n", "\n"))); break;
                case "--config": server.queue(DEVICE_CONFIG, config(value)); break;
                case "--dir": server.queue(DIRECTORY_INFO, directoryRequest(value)); break;
                case "--binary": server.queue(BINARY_DATA, binary(Integer.parseInt(value))); break;
                case "--packages": server.queue(PACKAGE_LIST, packages(value)); break;
                case "--content": server.queue(CONTENT_INFO, contentList(value)); break;
                case "--file":
                    final String[] parts = value.split("=", 2);
                    server.queueFile(new File(parts[0]), parts[1]);
                    break;
                default: break;
            }
        }
        final long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10000);
            if (pulse && server.isConnected()) {
                server.send(PULSE, 0, new SotiDataBuffer());
            }
        }
        server.close();
    }
}
