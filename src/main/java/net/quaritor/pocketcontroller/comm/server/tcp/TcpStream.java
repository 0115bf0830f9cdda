/*
 * Wraps a connected TCP Socket as an InputOutputStream, passing read and write to the socket's own
 * streams and shutting streams and socket on close. The connection type depends on the peer: a
 * loopback peer reports 0, any other 2.
 */
package net.quaritor.pocketcontroller.comm.server.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.pocketcontroller.comm.InputOutputStream;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class TcpStream implements InputOutputStream {
    private final Socket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public static TcpStream fromSocket(final Socket socket) throws IOException {
        // A null socket is rejected before its streams are requested.
        Assert.notNull(socket);
        return new TcpStream(socket, socket.getInputStream(), socket.getOutputStream());
    }

    private TcpStream(final Socket socket, final InputStream inputStream, final OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.socket = socket;
    }

    @Override
    public int getConnectionType() {
        final String USB_HOST_ADDRESS = "127.0.0.1";

        final String remoteAddress = socket.getRemoteSocketAddress().toString();
        return remoteAddress.contains(USB_HOST_ADDRESS) ? 0 : 2;
    }

    @Override
    public int read(final byte[] data, final int off, final int len) throws IOException {
        return inputStream.read(data, off, len);
    }

    @Override
    public void write(final byte[] data, final int off, final int len) throws IOException {
        outputStream.write(data, off, len);
    }

    @Override
    public void close() {
        // Each step has its own try, so a failure is logged and the remaining closes still run.
        try {
            inputStream.close();
        }
        catch (final IOException e) {
            AdbLogger.exception(e, "SocketConnection.close: inputStream");
        }

        try {
            // Pending output is flushed before the stream is closed.
            outputStream.flush();
            outputStream.close();
        }
        catch (final IOException e) {
            AdbLogger.exception(e, "SocketConnection.close: outputStream");
        }

        try {
            socket.close();
        }
        catch (final IOException e) {
            AdbLogger.exception(e, "SocketConnection.close: socket close");
        }
    }
}
