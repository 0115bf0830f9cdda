/*
 * Carries a server error: an int error code, optionally followed by an extra int. The extra value
 * is written only when it is non-zero and read only when the buffer still holds an int, so
 * messages with and without it both parse.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The CommErrorMsg class handles error messages
 */
public class CommErrorMsg extends CommMsgBase {
    private int errorCode = 0;
    private int _extra;

    @Inject
    public CommErrorMsg(final Logger logger) {
        super(logger, COMM_ERROR_MSG);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // ServerCode.getErrorFromCode turns the numeric code into a readable label for the log
        // line.
        return "CommErrorMsg msg[" + 21 + "] " + " {errorCode=" + errorCode + "{" + ServerCode.getErrorFromCode(errorCode) + "},"
                + "{extraCode=" + this._extra + "}";
    }

    @Override
    protected boolean serialize(SotiDataBuffer buf) throws IOException {
        buf.writeInt(errorCode);
        if (_extra != 0) {
            buf.writeInt(_extra);
        }
        return true;
    }

    @Override
    protected boolean deserialize(SotiDataBuffer buf) throws IOException {
        errorCode = buf.readInt();

        if (buf.hasInt() == true) {
            _extra = buf.readInt();
        }

        return true;
    }
}
