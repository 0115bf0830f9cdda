package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Content block message (82): one block of a content file, as offset, data, file id, file version
 * and block count.
 */
public class CommContentBlockMsg extends CommMsgBase {
    private int offset;
    private SotiDataBuffer data = new SotiDataBuffer();
    private int fileId;
    private int fileVersion;
    private int totalBlocks;

    public CommContentBlockMsg(final Logger logger) {
        super(logger, CONTENT_BLOCK_MSG);
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        buf.writeInt(offset);
        buf.writeBuffer(data);
        buf.writeInt(fileId);
        buf.writeInt(fileVersion);
        buf.writeInt(totalBlocks);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        offset = buf.readInt();
        data = buf.readBuffer();
        fileId = buf.readInt();
        fileVersion = buf.readInt();
        totalBlocks = buf.readInt();
        return true;
    }

    @Override
    public String toString() {
        return "CommContentBlockMsg{" + super.toString() + ", fileId=" + fileId + ", offset=" + offset + '}';
    }
}
