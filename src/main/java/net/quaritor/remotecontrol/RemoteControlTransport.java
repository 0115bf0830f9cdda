package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * The deployment-server connection a remote-control engine of the agent answers through.
 */
public interface RemoteControlTransport {

    void sendMessage(CommMsgBase msg) throws CommException;

    void sendResponse(CommMsgBase msg) throws CommException;

    void sendBuffer(SotiDataBuffer buffer) throws IOException;

    /**
     * Releases what the transport holds for the engine.
     */
    void detach();
}
