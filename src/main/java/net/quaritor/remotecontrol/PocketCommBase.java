/*
 * Shared state and reply logic for a PocketComm connection: it keeps the flag words, the
 * compression level and one-byte encryption keys, and holds the current incoming request in msg.
 * Subclasses supply sendMessage. The sendCommand methods build fresh non-request messages, while
 * each sendResponse turns the stored request into a reply, sends it and clears msg, so a request
 * set with setMsg can be answered only once.
 */
package net.quaritor.remotecontrol;

import java.io.IOException;
import java.util.zip.Deflater;

import javax.annotation.Nullable;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public abstract class PocketCommBase implements PocketComm {
    private final Logger logger;
    private int globalFlags;
    private int connFlags;
    private int compressLevel;
    private int encryptCode;
    private int decryptCode;
    private PocketCommMsg msg;

    public PocketCommBase(Logger logger) {
        this.logger = logger;
        // The default level is 1, the same value as Deflater.BEST_SPEED.
        this.compressLevel = 1;
    }

    protected Logger getLogger() {
        return logger;
    }

    public PocketCommMsg getMsg() {
        return msg;
    }

    public void setMsg(PocketCommMsg msg) {
        this.msg = msg;
    }

    private boolean hasGlobalFlag(int flag) {
        return (globalFlags & flag) != 0;
    }

    @Override
    public boolean isDebugLoggingOn() {
        return hasGlobalFlag(2);
    }

    @Override
    public boolean avoidSuspend() {
        return hasGlobalFlag(128);
    }

    @Override
    public boolean forceRC() {
        return hasGlobalFlag(256);
    }

    @Override
    public int getConnFlags() {
        return connFlags;
    }

    @Override
    public void initFlags(int globalFlags, int connFlags, int state) {
        this.globalFlags = globalFlags;
        this.connFlags = connFlags;

        // When bit 0x20 of the connection flags is clear, the level ends at Deflater.BEST_SPEED
        // (1), because the second call overwrites whatever setFastConnection chose.
        if ((connFlags & 0x20) == 0) {
            this.setFastConnection(false);
            this.setCompressionLevel(Deflater.BEST_SPEED);
        }
    }

    @Override
    public void setCompressionLevel(int compressionLevel) {
        this.compressLevel = compressionLevel;
    }

    @Override
    public int getCompressionLevel() {
        return compressLevel;
    }

    @Override
    public void setFastConnection(boolean fastConnection) {
        // Level 0 (no compression) is kept as it is, so once compression is off only
        // setCompressionLevel turns it back on; otherwise true gives 1 and false gives 6.
        if (compressLevel != Deflater.NO_COMPRESSION) {
            compressLevel = fastConnection ? Deflater.BEST_SPEED : 6;
        }
    }

    @Override
    public int getEncryptionCode() {
        return encryptCode;
    }

    @Override
    public void setEncryptionCode(int code) {
        // Only the low byte is kept; for example, 0x1AB becomes 0xAB.
        encryptCode = code & 0xFF;
    }

    @Override
    public int getDecryptionCode() {
        return decryptCode;
    }

    @Override
    public void setDecryptionCode(int code) {
        decryptCode = code & 0xFF;
    }

    @Override
    public void sendCommand(int command) throws IOException {
        PocketCommMsg msg = new PocketCommMsg(getLogger(), command, false);
        sendMessage(msg);
    }

    @Override
    public void sendCommand(int command, SotiDataBuffer payload) throws IOException {
        PocketCommMsg msg = new PocketCommMsg(getLogger(), command, false);

        if (payload != null) {
            msg.getPayload().write(payload.getArray(), 0, payload.getLength());
        }

        sendMessage(msg);
    }

    @Override
    public int getCommand() {
        // Returns 255 when no request is held, the same value PocketCommMsg uses for an unset
        // command.
        return msg == null ? 255 : msg.getCommand();
    }

    @Override
    public SotiDataBuffer getPayload() {
        return msg == null ? null : msg.getPayload();
    }

    @Override
    public synchronized void sendResponse(int errorCode) throws IOException {
        if (this.msg == null) {
            throw new IOException("Sending PC response with no request");
        }

        msg.setErrorCode(errorCode);
        // The request's payload is cleared so that the reply carries only the error code.
        msg.getPayload().reset();

        sendMessage(msg);
        msg = null;
    }

    @Override
    public synchronized void sendResponse(int errorCode, SotiDataBuffer payload) throws IOException {
        if (this.msg == null) {
            throw new IOException("Sending PC response with no request");
        }

        msg.setCompressionLevel(0);
        msg.setErrorCode(errorCode);

        // When the caller passes the message's own payload buffer, it is sent as it is, because
        // resetting it first would erase the data to be copied.
        if (payload != msg.getPayload()) {
            msg.getPayload().reset();

            if (payload != null) {
                msg.getPayload().write(payload.getArray(), 0, payload.getLength());
            }
        }

        sendMessage(msg);
        msg = null;
    }

    @Override
    public synchronized void sendResponse(@Nullable SotiDataBuffer payload) throws IOException {
        if (this.msg == null) {
            throw new IOException("Sending PC response with no request");
        }

        // setResponse also clears the error-code flag, so this reply carries no error code.
        msg.setResponse();

        if (payload != msg.getPayload()) {
            msg.getPayload().reset();

            if (payload != null) {
                msg.getPayload().write(payload.getArray(), 0, payload.getLength());
            }
        }

        sendMessage(msg);
        msg = null;
    }
}
