package net.quaritor.comm.provider;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Builds an empty message of one type, for the decoder to load from the wire.
 */
public interface CommMsgProvider {
    CommMsgBase newInstance(Logger logger);
}
