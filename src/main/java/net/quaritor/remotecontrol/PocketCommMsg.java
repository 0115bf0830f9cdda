/*
 * Encodes and decodes one framed message of the pocket protocol. A frame holds a 4-byte total
 * size, the signature byte, the command byte and a compressed-int flag word. Flag bits decide
 * whether a request id and an error code follow, and then comes the payload, either raw or as its
 * original size followed by zlib data. serialize recomputes the compression and encryption flags
 * on each call and patches the size last; deserialize reads the same layout and decrypts and
 * inflates into the owned payload buffer.
 */
package net.quaritor.remotecontrol;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.util.SotiUtilsZlib;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ArrayUtils;

public class PocketCommMsg extends CommMsgBase {
    private static final int MIN_MESSAGE_SIZE = 6;

    private static final int PC_COMPRESS_THRESHOLD = 80;

    private static final byte PC_STATIC_CODE = (byte) 0x95;

    private static final int PCMF_COMPRESSED = 0x01;
    private static final int PCMF_ENCRYPTED = 0x02;
    private static final int PCMF_IS_REQUEST = 0x04;
    private static final int PCMF_IS_RESPONSE = 0x08;
    private static final int PCMF_HAS_ERRORCODE = 0x10;
    private static final int PCMF_HAS_REQID = 0x20;
    private static final int PCMF_MORE_DATA = 0x80;
    private int cmd = 255;
    private int flags;
    private int requestId;
    private int errCode = 0;
    private final SotiDataBuffer payload = new SotiDataBuffer();
    private int encKey;
    private int decKey;

    public PocketCommMsg(Logger logger) {
        super(logger, COMM_MSGSIG_PC);
    }

    @Inject
    public PocketCommMsg(Logger logger, int command, boolean isRequest) {
        this(logger);
        setCommand(command, isRequest);
    }

    @Override
    public boolean isRequest() {
        return (flags & PCMF_IS_REQUEST) != 0;
    }

    public int getCommand() {
        return cmd;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * An id of 0 clears the request-id flag, so a zero id is never written and reads back as the
     * default 0.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;

        if (requestId == 0) {
            this.flags &= ~PCMF_HAS_REQID;
        } else {
            this.flags |= PCMF_HAS_REQID;
        }
    }

    public int getErrorCode() {
        return errCode;
    }

    public SotiDataBuffer getPayload() {
        return payload;
    }

    /**
     * Returns -1 when the range runs past the array, holds fewer than 6 bytes, or has a fifth byte
     * that isn't the signature. Otherwise it returns the size field from the first four bytes,
     * which counts those four bytes too.
     */
    public static int getMsgSize(byte[] buf, int pos, int len) {
        if (pos + len > buf.length) {
            return -1;
        }

        if (len < MIN_MESSAGE_SIZE) {
            return -1;
        }

        if (buf[pos + 4] != COMM_MSGSIG_PC) {
            return -1;
        }

        return (int) ArrayUtils.getU32(buf, pos, true);
    }

    private void reset() throws IOException {
        this.flags = 0;
        this.cmd = 255;
        this.requestId = 0;
        this.errCode = 0;
        this.payload.reset();
    }

    public void setCommand(int command, boolean isRequest) {
        this.cmd = command;
        this.errCode = 0;
        this.requestId = 0;
        this.flags = isRequest ? PCMF_IS_REQUEST : 0;
    }

    @Override
    public void setResponse() {
        // Because this clears the error-code flag, setErrorCode has to set that flag after it
        // calls setResponse.
        this.flags &= ~(PCMF_IS_REQUEST | PCMF_HAS_ERRORCODE);
        this.flags |= PCMF_IS_RESPONSE;
    }

    public void setErrorCode(int code) {
        setResponse();
        this.errCode = code;
        this.flags |= PCMF_HAS_ERRORCODE;
    }

    public boolean serialize(SotiDataBuffer buf, int compressLevel, byte encryptCode) throws IOException {
        // The compression and encryption bits are recomputed on every call, so values from an
        // earlier serialize or deserialize don't carry over.
        int flags = this.flags & ~(PCMF_MORE_DATA | PCMF_ENCRYPTED | PCMF_COMPRESSED);

        if (encryptCode != 0) {
            flags |= PCMF_ENCRYPTED;
        }

        byte[] compBuf = null;
        int origSize = payload.getLength();

        if (compressLevel > 0 && origSize >= PC_COMPRESS_THRESHOLD) {
            compBuf = SotiUtilsZlib.compressData(payload.getArray(), 0, origSize);
        }

        // Compressed data is used only if it is shorter; for example, a 100-byte payload that
        // compresses to 120 bytes is sent raw.
        if (compBuf != null && compBuf.length < origSize) {
            flags |= PCMF_COMPRESSED;
        }

        // marker records where this frame starts, so the placeholder size written next can be
        // patched once the length is known.
        int marker = buf.getLength();

        buf.writeInt(0);
        buf.writeByte(COMM_MSGSIG_PC);
        buf.writeByte(cmd);
        buf.writeCompressedInt(flags);

        if ((flags & PCMF_HAS_REQID) != 0) {
            buf.writeCompressedInt(requestId);
        }

        if ((flags & PCMF_HAS_ERRORCODE) != 0) {
            buf.writeCompressedInt(errCode);
        }

        // Encryption starts at this offset, so in a compressed frame the original-size int is
        // XORed along with the zlib bytes; deserialize decrypts before it reads that int.
        int payloadOffs = buf.getLength();

        if ((flags & PCMF_COMPRESSED) == 0) {
            buf.write(payload.getArray(), 0, payload.getLength());
        } else {
            buf.writeCompressedInt(origSize);
            buf.write(compBuf);
        }

        if (encryptCode != 0) {
            if (buf.getLength() > payloadOffs) {
                encrypt(buf.getArray(), payloadOffs, buf.getLength() - payloadOffs, encryptCode);
            }
        }

        // The size covers the whole frame, including its own 4 bytes, which matches the remaining
        // + 4 check in deserialize.
        int size = buf.getLength() - marker;
        buf.updateInt(size, marker);
        return true;
    }

    @Override
    public boolean serialize(SotiDataBuffer buf) throws IOException {
        setCompressLevel(1);
        return serialize(buf, getCompressLevel(), (byte) encKey);
    }

    public boolean deserialize(SotiDataBuffer buf, byte decryptCode) throws EOFException {
        try {
            // Clears the fields left by any earlier message, so optional parts missing from this
            // frame read as their defaults.
            reset();

            int beginningOfStream = buf.getPosition();
            int calculatedSize = buf.readInt();
            int remaining = buf.available();

            if (calculatedSize > remaining + 4) {
                throw new IOException("bad buffer");
            }

            int type = buf.readByte();

            if (type != COMM_MSGSIG_PC) {
                throw new IOException("bad packet type [" + type + "]");
            }

            this.cmd = buf.readByte() & CommMsgHeader.BYTE_FLAG;
            this.flags = buf.readCompressedInt();

            if ((flags & PCMF_HAS_REQID) != 0) {
                this.requestId = buf.readCompressedInt();
            }

            if ((flags & PCMF_HAS_ERRORCODE) != 0) {
                this.errCode = buf.readCompressedInt();
            }

            int payloadSize = calculatedSize - (buf.getPosition() - beginningOfStream);

            if (decryptCode != 0) {
                if (payloadSize > 0 && (flags & PCMF_ENCRYPTED) != 0) {
                    // Decrypts in place inside the source buffer's array, so this call changes the
                    // input bytes.
                    encrypt(buf.getArray(), buf.getArrayPosition(), payloadSize, decryptCode);
                }
            }

            if ((flags & PCMF_COMPRESSED) == 0 || payloadSize == 0) {
                payload.write(buf.getArray(), buf.getArrayPosition(), payloadSize);
            } else {
                // The original-size value is read only to move past it, and payloadSize is then
                // recomputed to the zlib bytes that remain.
                buf.readCompressedInt();

                payloadSize = calculatedSize - (buf.getPosition() - beginningOfStream);

                ByteArrayInputStream inflateStream =
                        new ByteArrayInputStream(buf.getArray(), buf.getArrayPosition(), payloadSize);
                byte[] uncompData = SotiUtilsZlib.uncompressData(inflateStream);

                if (uncompData == null) {
                    return false;
                }

                payload.write(uncompData);
            }

            // payload is rewound so reading starts at its beginning, and buf is moved past this
            // frame's payload so the next frame can be read from it.
            payload.rewind();
            buf.skipBytes(payloadSize);
            return true;
        } catch (IOException e) {
            getLogger().error("PocketComm deserialize failed:", e);
        }

        return false;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        return deserialize(buf, (byte) decKey);
    }

    /**
     * Each byte is XORed with the key byte XORed with PC_STATIC_CODE; applying the routine twice
     * restores the data, and the end is clamped to the array length.
     */
    private static void encrypt(byte[] buf, int offs, int len, int code) {
        byte codeB = (byte) code;
        codeB ^= PC_STATIC_CODE;
        int endPos = offs + len;

        endPos = Math.min(endPos, buf.length);

        for (int p = offs; p < endPos; p++) {
            buf[p] ^= codeB;
        }
    }

    @Override
    public String toString() {
        return String.format("PocketCommMsg(command=%d; payload size=%d)", this.cmd, payload.getLength());
    }

    public void setEncryptionCode(int encryptCode) {
        this.encKey = encryptCode;
    }

    public void setDecryptionCode(int decryptionCode) {
        this.decKey = decryptionCode;
    }

    public void setCompressionLevel(int compLevel) {
        setCompressLevel(compLevel);
    }

    @Override
    public synchronized boolean load(SotiDataBuffer outBuf) throws IOException {
        return deserialize(outBuf);
    }

    public void resetCompressionAndEncription() {
        // Clears the error-code and request-id flags; the stored values remain, but serialize no
        // longer writes them.
        flags &= ~(PCMF_HAS_ERRORCODE | PCMF_HAS_REQID);
    }
}
