/*
 * Builds a fresh content info message for each newInstance call, passing along only the logger it
 * is given.
 */
package net.quaritor.comm.provider;

import net.quaritor.comm.CommContentInfoMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Constructs Content info Message.
 */
public class ContentInfoMsgProvider implements CommMsgProvider {
    @Override
    public CommMsgBase newInstance(Logger logger) {
        return new CommContentInfoMsg(logger);
    }
}
