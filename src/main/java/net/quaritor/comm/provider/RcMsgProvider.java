package net.quaritor.comm.provider;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommRCMsg;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Constructs Remote Control messages.
 */
public class RcMsgProvider implements CommMsgProvider {
    @Override
    public CommMsgBase newInstance(final Logger logger) {
        return new CommRCMsg(logger);
    }
}
