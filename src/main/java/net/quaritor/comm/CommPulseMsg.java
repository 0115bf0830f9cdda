package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Keep-alive message (3); it has no body.
 */
public class CommPulseMsg extends CommMsgBase {

    public CommPulseMsg(final Logger logger) {
        super(logger, COMM_MSGTYPE_PULSE);
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buf) throws IOException {
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buf) throws IOException {
        return true;
    }
}
