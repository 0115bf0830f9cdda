/*
 * Adapts a command engine to the RemoteControlEngine contract. Start, stop and isRunning are
 * forwarded to the command engine, while raw data and command callbacks are accepted and ignored.
 * The screen engine and logger are held alongside. The connection type is read through the command
 * engine's PocketComm.
 */
package net.quaritor.pocketcontroller.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.remotecontrol.RemoteControlEngine;

/**
 * Remote Control Engine for PocketController app
 */
public class PocketControllerRemoteControlEngine extends RemoteControlEngine {
    /**
     * Action strings for remote-control session events; the two PARAM keys are named for the title
     * and content of the missed-session action.
     */
    public static final String RC_SESSION_STARTED_ACTION = "net.quaritor.pocketcontroller.SESSION_STARTED";
    public static final String RC_SESSION_STOPPED_ACTION = "net.quaritor.pocketcontroller.SESSION_STOPPED";
    public static final String RC_SESSION_LOGIN_ACTION = "net.quaritor.pocketcontroller.RC_SESSION_LOGIN_ACTION";
    public static final String RC_SESSION_HANDSHAKE_DONE_ACTION = "net.quaritor.pocketcontroller.HANDSHAKE_DONE";
    public static final String RC_SESSION_MISSED_ACTION = "net.quaritor.pocketcontroller.SESSION_MISSED";
    public static final String RC_SESSION_MISSED_PARAM_TITLE = "title";
    public static final String RC_SESSION_MISSED_PARAM_CONTENT = "content";

    private final RemoteControlCmdEngine cmdEngine;
    private final RemoteControlScreenEngine scrEngine;
    private final Logger logger;

    public PocketControllerRemoteControlEngine(final RemoteControlCmdEngine cmdEngine,
                                               final RemoteControlScreenEngine scrEngine, final Logger logger) {
        this.cmdEngine = cmdEngine;
        this.scrEngine = scrEngine;
        this.logger = logger;
    }

    /**
     * Begin processing the incoming Remote Control session.
     *
     * @return True if the engine started successfully. False otherwise.
     */
    @Override
    public boolean start() {
        // The result is exactly the command engine's start result; the screen engine is not
        // started here.
        return this.cmdEngine.start();
    }

    /**
     * Stop the remote control engine
     */
    @Override
    public void stop() {
        this.cmdEngine.stop();
    }

    @Override
    public void processRemoteControlData(final SotiDataBuffer data) throws IOException {
        // Do nothing here.
    }


    /**
     * Running state mirrors the command engine alone.
     */
    @Override
    public boolean isRunning() {
        return this.cmdEngine.isRunning();
    }

    @Override
    public int processRemoteControlCommand(final int command, final SotiDataBuffer data) throws IOException {
        // Do nothing here.
        return 0;
    }

    /**
     * Get current connection type for RC session
     *
     * @return connection type value
     */
    public int getConnectionType() {
        // Goes through the command engine's PocketComm; when built by the provider in this code,
        // that is the PocketControllerPocketComm wrapping the stream passed to get.
        return cmdEngine.getPocketComm().getConnectionType();
    }

}
