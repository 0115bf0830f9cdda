/*
 * Carries a device script message. deserialize reads a command string, a flag word, a return code
 * and a blob, in that order, and wraps the blob in a buffer. serialize writes the same fields back
 * in the same order. getScript exposes the command, and the flag word decides whether a reply is
 * expected after processing.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The Class CommScriptMsg provide scripting functionality for communication protocol.
 * 
 */
public class CommScriptMsg extends CommMsgBase {
    // Dialog style flags - needs return
    private static final int DSF_NEED_RET = 1;

    private static final int SYNCHRONOUS_EXECUTION = 4;

    private String cmd;

    private int retCode;
    private SotiDataBuffer response;
    private int flags;

    /**
     * Instantiates a new commands the script msg.
     */
    @Inject
    public CommScriptMsg(Logger logger) {
        super(logger, DEVICE_SCRIPT_MSG);
    }

    @Override
    public String toString() {
        return "CommScriptMsg";
    }

    /**
     * True when the bit with value 4 is set in the flags, so flags 5 gives true and flags 1 gives
     * false.
     */
    public boolean needResponseAfterProcessing() {
        return ((flags & SYNCHRONOUS_EXECUTION) != 0);
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        buf.writeString(cmd);
        buf.writeInt(flags);
        buf.writeInt(retCode);
        // This dereferences response, which only deserialize assigns, so an instance needs a prior
        // deserialize before it can be serialized.
        buf.writeBytes(response.getArray());
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        cmd = buf.readString();
        flags = buf.readInt();
        retCode = buf.readInt();
        byte[] data = buf.readBlob();
        response = new SotiDataBuffer(data, 0, data.length);
        return true;
    }

    public String getScript() {
        return cmd;
    }
}
