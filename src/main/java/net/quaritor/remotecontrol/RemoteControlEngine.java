package net.quaritor.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * One remote-control session.
 */
public abstract class RemoteControlEngine {

    /**
     * @return true if the session started.
     */
    public abstract boolean start();

    public abstract void stop();

    public abstract boolean isRunning();

    /**
     * Takes remote-control packets that arrive through another connection.
     */
    public abstract void processRemoteControlData(SotiDataBuffer data) throws IOException;

    /**
     * Runs one command given with the session request and returns its result code.
     */
    public abstract int processRemoteControlCommand(int command, SotiDataBuffer data) throws IOException;
}
