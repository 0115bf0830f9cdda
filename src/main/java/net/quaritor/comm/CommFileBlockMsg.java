/*
 * Moves one block of a file or of synchronized content. A 32-bit status word packs flags in the
 * high 16 bits and a command in the low 16 bits, and the SYNC_FLAGS_CONTENT flag decides the body
 * layout in both directions. A file block carries the workspace-relative name, the offset and the
 * data buffer. A content block carries the offset, data, file id, version and total block count.
 * After a file block is received, the real path is resolved lazily through the Environment, and
 * the temp name is that path plus TEMPORARY_EXTENTION.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The CommFileBlockMsg class handles messages with file blocks
 */
public class CommFileBlockMsg extends CommMsgBase {
    /**
     * Flag bits, stored in the high half of the status word.
     */
    public static final int SYNC_FLAGS_PACKAGE        = 1;
    public static final int SYNC_FLAGS_USE_TEMP_FILE  = 2;
    public static final int SYNC_FLAGS_CONTENT        = 4;
    private static final int HEXADECIMAL_16BITS    =  16;

    /**
     * Command values, stored in the low half of the status word; cmdToString labels 0, UPLOAD,
     * LAST and NO_MORE.
     */
    public static final int SYNC_RESULT_STATUS_FILEBLOCK_LAST       =  200;
    public static final int SYNC_RESULT_STATUS_NO_MORE_FILES        =  201;
    public static final int SYNC_RESULT_STATUS_UPLOAD               = 202;
    public static final int SYNC_RESULT_ERROR_FILE_IO               = 5;

    public static final int HEXADECIMAL_FFFF   = 0xFFFF;
    public static final String TEMPORARY_EXTENTION = ".mrx.tmp";
    /**
     * getBlockSize reports this value: 0x2000, which is 8192 bytes.
     */
    public static final int BLOCK_SIZE = 0x2000;

    private int      cmd;
    private int      flags;
    private String   fileName = "";
    /**
     * Empty until set or resolved; deserializeFileBlock resets it to null so that getRealFileName
     * recomputes it from the new name.
     */
    private String   realFileName = "";
    private int      fileOffset;
    // Content related fields
    private int      fileId;
    private int      fileVersion;
    private int      totalBlocks;
    // General data.
    private SotiDataBuffer data = new SotiDataBuffer();
    private final Environment fileSystem;

    /**
     * Constructor for Package and Content download
     */
    @Inject
    public CommFileBlockMsg(final Logger logger, final Environment fileSystem) {
        super(logger, FILE_BLOCK_MSG);
        this.fileSystem = fileSystem;
    }

    public String getRealFileName() {
        // Only null triggers resolution; the initial empty string, or a value from
        // setRealFileName, is returned as is.
        if (realFileName == null) {
            // resolved lazily after a file block has been deserialized
            realFileName = fileSystem.getRealPath(fileName);
        }
        return realFileName;
    }

    /**
     * Temp name will be always real name added extention.
     * @return base name with extention.
     */
    public String getTmpFileName() {
        return getRealFileName() + TEMPORARY_EXTENTION;
    }

    /**
     * setOffset sets the offset for the file block.
     *
     * @param offset
     *            The offset of the curernt block of data
     */
    public void setOffset(int offset) {
        this.fileOffset = offset;
    }

    /**
     * setBuffer sets the data buffer for the file block.
     *
     * @param db
     *            The buffer that contains the data.
     */
    public void setBuffer(SotiDataBuffer db) {
        this.data = db;
    }

    /**
     * Sets status: takes 32 bits: 16 bits are flags and 16 bits are command.
     * This function extract individual elements from result.
     *
     * @param result
     *            and 32 bits integer
     */

    public void setStatus(int result) {
        // Splits the word; for example, 0x000400C8 gives cmd 0xC8 = 200 (FILEBLOCK_LAST) and flags
        // 4 (CONTENT).
        this.cmd = getCommandFromResult(result);
        this.flags = getFlagsFromStatus(result);
    }

    /**
     * getOffset gets the offset of the file block.
     *
     * @return offset
     */
    public int getOffset() {
        return fileOffset;
    }

    /**
     * Combine cmd and flags into single status integer.
     * @return status
     */
    public int getStatus() {
        return buildStatus(this.flags, this.cmd);
    }

    public int getDataLength() {
        // A null buffer set through setBuffer is reported as length zero.
        return (data == null) ? 0 : data.getLength();
    }

    public SotiDataBuffer getBuffer() {
        return data;
    }

    /**
     * Returns current block number (offset).
     * @return
     */

    public int getCurrentBlock() {
        return this.fileOffset;
    }

    /**
     * Returns total number of blocks.
     * @return
     */
    public int getTotalBlocks() {
        return this.totalBlocks;
    }

    /**
     * Returns file id - used in content syncronization.
     * @return file id.
     */

    public int getFileId() {
        return this.fileId;
    }

    /**
     * Returns version of file.
     * @return Version of the file as integer.
     */
    public int getFileVersion() {
        return this.fileVersion;
    }

    /**
     * Returns maximum block size.
     * @return Block size in bytes
     */
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * setRealFileName - sets real file name of the block message.
     * @param filePath
     */
    public void setRealFileName(final String filePath) {
        this.realFileName = filePath;
    }

    /**
     * checks if this message is content block message.
     * @return - true if this is content message.
     */
    public boolean isContentBlockMessage() {
        return (this.flags & SYNC_FLAGS_CONTENT) != 0;
    }

    /**
     * Accessor for command.
     * @return - command.
     */
    public int getCommand() {
        return this.cmd;
    }

    /**
     * Accessor for flags.
     * @return - flags.
     */
    public int getFlags() {
        return this.flags;
    }

    private static int buildStatus(int flags, int cmd) {
       // Only the low 16 bits of cmd survive the mask, and flags are rotated into the high half;
       // for example, flags 4 and cmd 200 give 0x40000 | 0xC8 = 0x400C8.
       int v = HEXADECIMAL_FFFF & cmd;
       return Integer.rotateLeft(flags, HEXADECIMAL_16BITS) | v;
    }

    private static int getCommandFromResult(int status) {
        return HEXADECIMAL_FFFF & status;
    }

    private static int getFlagsFromStatus(int status) {
        // IntRot Right on 16
        return Integer.rotateRight(status, HEXADECIMAL_16BITS) & HEXADECIMAL_FFFF;
    }

    /**
     * Serialize of fileblock data
     */
    private void serializeFileBlock(SotiDataBuffer buf) throws IOException {
        // The field order must match deserializeFileBlock: name, then offset, then data.
        buf.writeString(fileName);
        buf.writeInt(fileOffset);
        buf.writeBuffer(data);
    }

    /**
     * Serialize of content block data
     */
    private void serializeContentBlock(SotiDataBuffer buf) throws IOException {
        // Content blocks send no file name; the offset comes first, then the data, then id,
        // version and total blocks, matching deserializeContentBlock.
        buf.writeInt(fileOffset);
        buf.writeBuffer(data);

        buf.writeInt(fileId);
        buf.writeInt(fileVersion);
        buf.writeInt(totalBlocks);

    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        // The status is written first because the receiver needs its flags to choose which body
        // layout follows.
        int status =  buildStatus(this.flags,this.cmd);
        buf.writeInt(status);
        if (isContentBlockMessage()) {
            serializeContentBlock(buf);
        } else {
            serializeFileBlock(buf);
        }
        return true;
    }

    /**
     * Deserialize content block
     */
    private void deserializeContentBlock(SotiDataBuffer buf) throws IOException {
        fileOffset = buf.readInt();
        data = buf.readBuffer();

        fileId = buf.readInt();
        fileVersion = buf.readInt();
        totalBlocks = buf.readInt();
    }

    /**
     * Deserialize file block
     */
    private void deserializeFileBlock(SotiDataBuffer buf) throws IOException {
        fileName = buf.readString();
        fileOffset = buf.readInt();
        data = buf.readBuffer();

        // Null makes getRealFileName resolve the path for the newly received name on first use.
        realFileName = null;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {

        int result = buf.readInt();
         // setStatus must run before the branch, since isContentBlockMessage tests the flags that
         // setStatus has just decoded.
         setStatus(result);
         if (isContentBlockMessage()) {
             deserializeContentBlock(buf);
         } else {
             deserializeFileBlock(buf);
         }
        return true;
    }

    /**
     * Converts request into string for logging purposes.
     */
    @Override
    public String toString() {
        // data is dereferenced directly here, so it must be non-null when this is logged.
        return "CommFileBlockMsg req:" + this.isRequest() + " fName:" + this.fileName + " off:" + this.fileOffset + " blkSz:" + this.data.getLength()
                        + " flg:" + flagsToString() + " cmd:" + cmdToString();
    }

    /**
     * Converts flags into string.
     *
     * @return - string with all flags descriptions
     */
    private String flagsToString() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.flags);
        buf.append(' ');
        // Only PACKAGE and TMP get labels; the raw number is always printed first.
        if ((this.flags & SYNC_FLAGS_PACKAGE) != 0) {
            buf.append("PACKAGE ");
        }

        if ((this.flags & SYNC_FLAGS_USE_TEMP_FILE) != 0) {
            buf.append("TMP ");
        }
        return buf.toString();
    }

    /**
     * Converts command into string.
     *
     * @return - string with all commands descriptions.
     */
    private String cmdToString() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.cmd);
        buf.append(' ');
        if (this.cmd == 0) {
            buf.append("OK ");
        }

        if (this.cmd == SYNC_RESULT_STATUS_UPLOAD) {
            buf.append("UPLOAD ");
        }

        if (this.cmd == SYNC_RESULT_STATUS_FILEBLOCK_LAST) {
            buf.append("LAST ");
        }
        if (this.cmd == SYNC_RESULT_STATUS_NO_MORE_FILES) {
            buf.append("NO_MORE ");
        }
        return buf.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

}
