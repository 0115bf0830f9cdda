/*
 * Abstract base for framed messages that wraps subclass body serialize and deserialize in store
 * and load. Each instance owns a header with type, sequence and session ids, and flag bits for
 * response, notify, compression and encryption. store serializes the body, compresses it when that
 * pays, encrypts it with a random key written right after the header, then emits header, key and
 * body and patches in the total size and checksum. load reverses those steps and hands the body to
 * the subclass. Both are synchronized because they mutate the shared header.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.util.SotiUtilsZlib;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.Endianness;

public abstract class CommMsgBase
{


    /**
     * Type codes travel in the header's single type byte.
     */
    public static final int COMM_ERROR_MSG = 21;
    public static final int COMM_DEVICE_INFO_MSG = 22;
    public static final int COMM_DEVICE_CONFIG_MSG = 23;
    public static final int DELTA_PACKAGE_LIST_MSG = 24;
    public static final int FILE_BLOCK_MSG = 25;
    public static final int INSTALL_STATUS_MSG = 26;
    public static final int DEVICE_SCRIPT_MSG = 28;
    public static final int PACKAGE_INFO_MSG = 30;
    public static final int FILE_INFO_MSG = 30;
    public static final int DIRECTORY_INFO_MSG = 31;
    public static final int DEVICE_NOTIFY_MSG = 32;
    public static final int BINARY_DATA_MSG = 33;
    public static final int DIRECTORY_REQUEST_MSG = 34;
    public static final int LBS_MSG = 35;
    public static final int DEVICE_ADMIN_MSG = 43;
    public static final int DEVICE_GENERAL_REQ_MSG = 38;
    public static final int COMM_RC_MSG = 100;
    public static final int CONTENT_INFO_MSG = 80;
    public static final int CONTENT_SYNC_MSG = 81;
    public static final int CONTENT_BLOCK_MSG = 82;
    /**
     * The minimum equals the serialized header length (4+1+1+4+1+4+1+4+4+4 = 28 bytes); load
     * rejects any size at or above the maximum of 2^24 bytes.
     */
    public static final int COMM_MIN_MSG_SIZE = 28;
    public static final int COMM_MAX_MSG_SIZE = 16777216;
    public static final int MF_ENC_STD = 32;
    public static final int COMM_MSGPRIORITY_MEDIUM = 1;
    public static final int MC_ENCRYPT_DEF = 1;
    public static final int MC_COMPRESS_DEF = 1;
    
    public static final int MC_COMPRESS_OFF = 0;
    public static final int MC_COMPRESS_MIN = 1;

    /**
     * Bodies of 100 bytes or fewer are never compressed.
     */
    private static final int COMM_COMPRESS_THRESHOLD = 100;

    public static final int SYNC_RESULT_OK = 0;
    public static final int SYNC_RESULT_ERROR_FILE_IO = 5;
    public static final int SYNC_RESULT_ERROR_INCOMPATIBLE = 9;
    public static final int SYNC_RESULT_ERROR_INVALID_PACKAGE = 10;
    public static final int SYNC_RESULT_ERROR_PRE_SCRIPT_ABORT = 13;
    public static final int SYNC_RESULT_DEFERRED = 99;
    public static final byte COMM_MSGSIG_PC = (byte) 0xd6;
    /**
     * Signature byte written right after the size; header deserialize fails when the byte read
     * differs.
     */
    private static final byte COMM_MSGSIG = (byte) 0xd5;
    /**
     * Used to step back over the header's trailing checksum int and to account for the key int
     * after the header.
     */
    private static final int SIZE_OF_INT = 4;


    public CommMsgHeader getHeader()
    {
        return _header;
    }


    public int getCompressLevel()
    {
        return _nCompressLevel;
    }


    public void setCompressLevel(int nCompressLevel)
    {
        _nCompressLevel = nCompressLevel;
    }


    public boolean isRequest()
    {
        // Request means neither the response nor the notify bit is set, so a header with flags 0
        // is a request.
        return !isResponse() && !isNotify();
    }


    public int getConnId()
    {
        return _nConnId;
    }


    public void setConnId(int nConnId)
    {
        _nConnId = nConnId;
    }


    public int getType()
    {
        return _header.getType();
    }


    public int getSeqId()
    {
        return _header.getSeqId();
    }


    public void setSeqId(int nSeqId)
    {
        _header.setSeqId(nSeqId);
    }


    public int getSessionId()
    {
        return _header.getSessionId();
    }


    public boolean isNotify()
    {
        return (_header.getFlags() & MT_NOTIFY) == MT_NOTIFY;
    }


    public void setNotify()
    {
        // Both direction bits are cleared before notify is set, keeping them mutually exclusive:
        // flags 1 (response) become 2.
        getHeader().setFlags((getHeader().getFlags() & (~(MT_RESPONSE | MT_NOTIFY))) | MT_NOTIFY);
    }


    public boolean isResponse()
    {
        return (_header.getFlags() & MT_RESPONSE) == MT_RESPONSE;
    }


    public void setResponse()
    {
        getHeader().setFlags((_header.getFlags() & (~(MT_RESPONSE | MT_NOTIFY))) | MT_RESPONSE);
    }


    public void setRequest()
    {
        _header.setFlags(_header.getFlags() & (~(MT_RESPONSE | MT_NOTIFY)));
    }


    public boolean isCompressed()
    {
        return (getHeader().getFlags() & MF_COMPRESSED) != 0;
    }


    public boolean isEncrypted()
    {
        return (getHeader().getFlags() & MF_ENC_STD) != 0;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("[Type: ").append(getType()).append(", ");
        sb.append("Flags: {");
        sb.append("Response: ").append(isResponse()).append(", ");
        sb.append("Notification: ").append(isNotify()).append(", ");
        sb.append("Compressed: ").append(isCompressed()).append(", ");
        sb.append("Encrypted: ").append(isEncrypted()).append("} ");
        sb.append("Session Id: ").append(getSessionId()).append(", ");
        sb.append("Sequence Id: ").append(getSeqId()).append(']');

        return sb.toString();
    }


    public synchronized boolean store(SotiDataBuffer stream) throws IOException
    {
        // Keeping only the low four bits drops compressed (16) and encrypted (32) left by an
        // earlier store or load, so this call alone decides them: flags 49 become 1.
        getHeader().setFlags(getHeader().getFlags() & NOTIFY_FLAG_MASK);
        SotiDataBuffer buf = new SotiDataBuffer();
        serialize(buf);
        int nMsgBodySize = buf.getLength();
        // Compression needs a non-zero level and a body over the threshold, and its result is kept
        // only if smaller; otherwise the body stays as is and the compressed flag stays clear.
        if (getCompressLevel() != MC_COMPRESS_OFF && nMsgBodySize > COMM_COMPRESS_THRESHOLD)
        {
            byte compressedBytes[] = SotiUtilsZlib.compressData(buf.getArray(), 0, buf.getLength());
            if (compressedBytes.length < nMsgBodySize)
            {
                getHeader().setFlags(getHeader().getFlags() | MF_COMPRESSED);
                buf.reset();
                buf.writeBytes(compressedBytes);
            }
        }

        // extraHeader stays empty unless the body is encrypted, so unencrypted messages carry no
        // key int.
        SotiDataBuffer extraHeader = new SotiDataBuffer();
        // _encryption is final and both constructors set it to MC_ENCRYPT_DEF, so every non-empty
        // body is encrypted and only an empty body is not.
        if (_encryption == MC_ENCRYPT_DEF && buf.getLength() > 0)
        {
            getHeader().setFlags(getHeader().getFlags() | MF_ENC_STD);
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            int keyCode = rand.nextInt() ^ ENCRYPTION_MAGIC_NUMBER;
            encrypt(buf.getArray(), 0, buf.getLength(), keyCode);
            // The key is sent XORed with the same constant that load XORs it with, which recovers
            // the key used here.
            extraHeader.writeInt((keyCode ^ 0xffffffd5));
        }
        // Whatever the stream held is discarded; the message is written from its beginning.
        stream.reset();
        // The header records the body size before compression, which load uses to bound the
        // decompressed size.
        getHeader().setMsgLength(Endianness.toLittleEndian(nMsgBodySize));
        // The checksum field is zero while the header is written, so the later checksum is
        // computed over a zeroed field.
        getHeader().setChecksum(0);
        getHeader().serialize(stream);

        // Offset of the checksum int, the last field of the 28-byte header.
        int pos = stream.getLength() - SIZE_OF_INT;
        stream.write(extraHeader.getArray(), 0, extraHeader.getLength());
        stream.write(buf.getArray(), 0, buf.getLength());
        // The size field at offset 0 is patched with the full length: header, key int if any, and
        // body.
        stream.updateInt(stream.getLength(), 0);
        // The checksum covers the whole message with its own field still zero and is written back
        // as a short at the checksum offset.
        stream.updateShort(Checksum.calcChecksum(stream.getArray(), 0, stream.getLength()), pos);
        return true;
    }


    public synchronized boolean load(SotiDataBuffer stream) throws IOException
    {
        // Reading starts at the current position, so one stream can hold several messages; the
        // size check counts only bytes from here.
        int nStartPos = stream.getPosition();
        if (!getHeader().deserialize(stream))
        {
            _logger.error("_header.deserialize faield. for " + toString());
            return false;
        }

        int nMsgSize = getHeader().getSize();
        // Size must cover at least the header, stay below 2^24 and not exceed the bytes left: a
        // size of 40 with 30 bytes remaining fails.
        if (nMsgSize < COMM_MIN_MSG_SIZE || nMsgSize >= COMM_MAX_MSG_SIZE ||
                nMsgSize > stream.getLength() - nStartPos)
        {
            _logger.error("nMsgSize error/ for " + toString());
            return false;
        }

        short nChecksum = (short) getHeader().getChecksum();

        // The checksum field is zeroed in the caller's buffer so the recomputation matches how
        // store computed it.
        int checkSumPos = stream.getPosition() - SIZE_OF_INT;
        stream.updateInt(0, checkSumPos);
        // The checksum is verified only for encrypted messages with a non-zero stored checksum;
        // all others pass this check.
        boolean calcChecksumEnabled = isEncrypted();
        calcChecksumEnabled &= nChecksum != 0;
        short calculatedCheckSum = Checksum.calcChecksum(stream.getArray(), nStartPos, nMsgSize);
        if (calcChecksumEnabled & nChecksum != calculatedCheckSum)
        {
            _logger.error("Wrong checksum for " + toString());
            return false;
        }

        // After this, nMsgSize is the length of everything after the header.
        nMsgSize -= stream.getPosition() - nStartPos;
        if (isEncrypted())
        {
            // The key int is read and removed from the body length, then the body is decrypted in
            // place in the stream's array.
            int keyCode = stream.readInt();
            nMsgSize -= SIZE_OF_INT;
            encrypt(stream.getArray(), stream.getArrayPosition(), nMsgSize, keyCode ^ 0xffffffd5);
        }
        SotiDataBuffer buf;
        if (isCompressed())
        {
            // The header's length field holds the uncompressed size; it must be below the maximum
            // and not smaller than the compressed data.
            int nBodySize = Endianness.toLittleEndian(getHeader().getMsgLength());
            if (nBodySize >= COMM_MAX_MSG_SIZE || nBodySize < nMsgSize)
            {
                _logger.error("wrong nBodySize = " + nBodySize);
                return false;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(stream.getArray(),
                    stream.getPosition(), nMsgSize);
            byte[] uncompressedData = SotiUtilsZlib.uncompressData(bais);
            if (uncompressedData == null)
            {
                _logger.error("cannot decompress message !!!" + toString());
                return false;
            }
            buf = new SotiDataBuffer(uncompressedData, 0, uncompressedData.length);

        } else
        {
            // Uncompressed bodies are read from the stream's own array at the current position.
            buf = new SotiDataBuffer(stream.getArray(), stream.getArrayPosition(), nMsgSize);
        }
        if (!deserialize(buf))
        {
            _logger.error("deserialize error. message " + toString());
            return false;
        }
        // The stream is advanced past the body only on success, ready for the next message; early
        // failures leave the position part-way.
        stream.skipBytes(nMsgSize);
        return true;
    }


    /**
     * Each byte is XORed with a value that depends only on its index and the key, never on the
     * data, so the same call both encrypts and decrypts. An offset outside the array resets to 0,
     * and a size of 0 or less, or one running past the end, becomes the rest of the array.
     */
    private static void encrypt(byte[] buf, int offs, int size, int key)
    {
        byte code = (byte) (key ^ MC_STATIC_CODE);
        int sz = size;
        int pos = offs;
        if (pos < 0 || pos >= buf.length)
            pos = 0;
        if (sz <= 0 || sz > buf.length - pos)
            sz = buf.length - pos;
        for (int i = 0; i < sz; i++)
            buf[i + pos] ^= XOR_SEQUENCE[i % XOR_SEQUENCE.length] * i ^ code;

    }

    public static final int COMM_MSGTYPE_UNKNOWN = 0;
    public static final int COMM_MSGTYPE_CONNINFO = 1;
    public static final int COMM_MSGTYPE_PULSE = 3;

    // Message flags.
    public static final int MF_COMPRESSED = 16;

    // Send as NOTIFY.
    public static final int MT_NOTIFY = 2;

    // Send as RESPONSE.
    public static final int MT_RESPONSE = 1;

    /**
     * Keeps bits 0-3, which include response (1) and notify (2).
     */
    private static final int NOTIFY_FLAG_MASK = 15;
    private static final int MC_STATIC_CODE = 149;
    public static final int MC_ENCRYPT_STD = 1;
    private static final int MC_ENCRYPT_CIRCLE = 7;
    private static final int ENCRYPTION_MAGIC_NUMBER = 4548489;
    // Key sequence of the message XOR cipher.
    private static final byte XOR_SEQUENCE[] = {
            0, 0, 0, 0, 0, 0, 0
    };
    private final Logger _logger;
    /**
     * Shared between the flag setters, store and load, which all read and rewrite it.
     */
    private final CommMsgHeader _header;
    private int _nConnId;
    private int _nCompressLevel;
    private final int _encryption;

    /**
     * The connection id starts at -1 until setConnId; compression and encryption start at their
     * default levels.
     */
    @Inject
    public CommMsgBase(Logger logger, int type)
    {
        Assert.notNull(logger, "logger parameter can't be null.");
        _logger = logger;
        _nConnId = -1;
        _nCompressLevel = MC_COMPRESS_DEF;
        _encryption = MC_ENCRYPT_DEF;
        _header = new CommMsgHeader(type);
    }


    /**
     * Keeps the given header object itself, so its changes and this message's changes are shared.
     */
    protected CommMsgBase(CommMsgHeader header, Logger logger)
    {
        _header = header;
        _logger = logger;
        _nConnId = -1;
        _nCompressLevel = MC_COMPRESS_DEF;
        _encryption = MC_ENCRYPT_DEF;
    }


    protected Logger getLogger()
    {
        return _logger;
    }


    /**
     * Reads the body from a buffer that holds only the body; load fails when this returns false.
     */
    protected abstract boolean deserialize(SotiDataBuffer sotidatabuffer) throws IOException;


    /**
     * Writes only the body; store ignores the return value.
     */
    protected abstract boolean serialize(SotiDataBuffer sotidatabuffer) throws IOException;


    /**
     * Fixed 28-byte header layout shared by store and load.
     */
    public static final class CommMsgHeader
    {

        /**
         * Type, priority and return code are masked to one byte each; the remaining fields are
         * full ints.
         */
        public boolean serialize(SotiDataBuffer stream) throws IOException
        {
            stream.writeInt(getSize());
            stream.writeByte(COMM_MSGSIG);
            stream.writeByte(getType() & BYTE_FLAG);
            stream.writeInt(getSeqId());
            stream.writeByte(priority & BYTE_FLAG);
            stream.writeInt(getFlags());
            stream.writeByte(retCode & BYTE_FLAG);
            stream.writeInt(getSessionId());
            stream.writeInt(getMsgLength());
            stream.writeInt(getChecksum());
            return true;
        }


        /**
         * reset comes first, so a signature mismatch leaves defaults in every field except size.
         */
        public boolean deserialize(SotiDataBuffer buf) throws IOException
        {
            reset();
            setSize(buf.readInt());
            if (buf.readByte() != COMM_MSGSIG)
                return false;
            setType(buf.readByte() & BYTE_FLAG);
            setSeqId(buf.readInt());
            priority = buf.readByte() & BYTE_FLAG;
            setFlags(buf.readInt());
            retCode = buf.readByte() & BYTE_FLAG;
            setSessionId(buf.readInt());
            setMsgLength(buf.readInt());
            setChecksum(buf.readInt());
            int oldValue = getChecksum();
            // Only the upper 16 bits of the read int are kept as the checksum: 0x12345678 gives
            // 0x1234.
            setChecksum(oldValue >> PATTERN_N16_LENGTH & WORD_MASK_0X_FFFF);
            return true;
        }


        /**
         * Field-by-field copy, so the copy changes independently of this header.
         */
        public CommMsgHeader getCopy()
        {
            CommMsgHeader dst = new CommMsgHeader(getType());
            dst.size = size;
            dst.type = type;
            dst.seqId = seqId;
            dst.priority = priority;
            dst.flags = flags;
            dst.retCode = retCode;
            dst.sessionId = sessionId;
            dst.msgLength = msgLength;
            dst.checksum = checksum;
            return dst;
        }


        public int getType()
        {
            return type;
        }


        public void setType(int type)
        {
            this.type = type;
        }


        public int getSeqId()
        {
            return seqId;
        }


        public void setSeqId(int seqId)
        {
            this.seqId = seqId;
        }


        public int getFlags()
        {
            return flags;
        }


        public void setFlags(int flags)
        {
            this.flags = flags;
        }


        public int getSessionId()
        {
            return sessionId;
        }


        public void setSessionId(int sessionId)
        {
            this.sessionId = sessionId;
        }


        public int getMsgLength()
        {
            return msgLength;
        }


        public void setMsgLength(int msgLength)
        {
            this.msgLength = msgLength;
        }


        public int getChecksum()
        {
            return checksum;
        }


        public void setChecksum(int checksum)
        {
            this.checksum = checksum;
        }


        public int getSize()
        {
            return size;
        }


        public void setSize(int size)
        {
            this.size = size;
        }

        public static final int BYTE_FLAG = 0xFF;
        private static final int PATTERN_N16_LENGTH = 16;
        private static final int WORD_MASK_0X_FFFF = 65535;
        private int size;
        private int type;
        private int seqId;
        private int flags;
        private int sessionId;
        private int msgLength;
        private int checksum;
        private int priority;
        private int retCode;

        /**
         * The type is narrowed to a byte before storing, so 200 is held as -56, while serialize
         * masks it back and writes 200.
         */
        public CommMsgHeader(int _type)
        {
            reset();
            setType((byte) _type);
        }

        /**
         * Priority resets to medium (1); every other field resets to zero.
         */
        public void reset()
        {
            setSize(0);
            setType(COMM_MSGTYPE_UNKNOWN);
            setSeqId(0);
            priority = COMM_MSGPRIORITY_MEDIUM;
            setFlags(0);
            retCode = 0;
            setSessionId(0);
            setMsgLength(0);
            setChecksum(0);
        }
    }
}
