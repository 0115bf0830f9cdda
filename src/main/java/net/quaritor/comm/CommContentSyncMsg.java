package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Content sync message (81): start (1) or end (2) of a content transfer, with the file count,
 * total size and block size.
 */
public class CommContentSyncMsg extends CommMsgBase {
    private int syncStatus;
    private int fileCount;
    private long totalSize;
    private int blockSize;

    public CommContentSyncMsg(final Logger logger) {
        super(logger, CONTENT_SYNC_MSG);
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setBlockSize(final int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        buf.writeInt(syncStatus);
        buf.writeInt(fileCount);
        buf.writeLong(totalSize);
        buf.writeInt(blockSize);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        syncStatus = buf.readInt();
        fileCount = buf.readInt();
        totalSize = buf.readLong();
        blockSize = buf.readInt();
        return true;
    }

    @Override
    public String toString() {
        return "CommContentSyncMsg{" + super.toString() + ", status=" + syncStatus + ", files=" + fileCount + '}';
    }
}
