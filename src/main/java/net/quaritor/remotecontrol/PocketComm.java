package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * One remote-control connection: reads requests from the desktop and answers them, each as a
 * {@link PocketCommMsg} packet.
 */
public interface PocketComm {

    int getConnectionType();

    void terminate();

    /**
     * Blocks until the next request arrives; it then becomes the current message that
     * {@link #getCommand()}, {@link #getPayload()} and the sendResponse methods refer to.
     */
    PocketCommMsg waitForCommand() throws IOException;

    int getCommand();

    SotiDataBuffer getPayload();

    void sendMessage(PocketCommMsg msg) throws IOException;

    /**
     * Writes already framed packets, as the screen library makes them, to the connection.
     */
    void sendScreenMessage(byte[] array, int offset, int length) throws IOException;

    void sendCommand(int command) throws IOException;

    void sendCommand(int command, SotiDataBuffer payload) throws IOException;

    void sendResponse(int errorCode) throws IOException;

    void sendResponse(int errorCode, SotiDataBuffer payload) throws IOException;

    void sendResponse(SotiDataBuffer payload) throws IOException;

    void initFlags(int globalFlags, int connFlags, int state);

    int getConnFlags();

    boolean isDebugLoggingOn();

    boolean avoidSuspend();

    boolean forceRC();

    void setCompressionLevel(int compressionLevel);

    int getCompressionLevel();

    void setFastConnection(boolean fastConnection);

    int getEncryptionCode();

    void setEncryptionCode(int code);

    int getDecryptionCode();

    void setDecryptionCode(int code);
}
