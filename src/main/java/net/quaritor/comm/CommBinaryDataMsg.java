package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Binary data message (33): a sub type and a binary payload.
 */
public class CommBinaryDataMsg extends CommMsgBase {
    private int subType;
    private SotiDataBuffer binary = new SotiDataBuffer();

    public CommBinaryDataMsg(final Logger logger) {
        this(logger, CommBinaryDataSubType.UNKNOWN.getId());
    }

    public CommBinaryDataMsg(final Logger logger, final int subType) {
        super(logger, BINARY_DATA_MSG);
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    public SotiDataBuffer getBinary() {
        return binary;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        buf.writeInt(subType);
        buf.writeBuffer(binary);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        subType = buf.readInt();
        binary = buf.readBuffer();
        return true;
    }

    @Override
    public String toString() {
        return "CommBinaryDataMsg{" + super.toString() + ", subType=" + subType + ", size=" + binary.getLength() + '}';
    }
}
