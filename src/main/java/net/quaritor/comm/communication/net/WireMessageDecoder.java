package net.quaritor.comm.communication.net;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Turns a framed message read from the server into its message object.
 */
public interface WireMessageDecoder {
    CommMsgBase process(SotiDataBuffer wireMessage) throws IOException, CommException;
}
