package net.quaritor.comm.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommRCMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.remotecontrol.RemoteControlEngine;
import net.quaritor.remotecontrol.RemoteControlEngineFactory;

/**
 * Handler for all RC related messages.
 */
public class RemoteControlHandler extends MessageHandlerBase<CommRCMsg> {
    private RemoteControlEngine rcEngine;
    private final RemoteControlEngineFactory remoteControlEngineFactory;
    private final AgentConfiguration agentConfiguration;
    // Remote control settings
    private final SettingsStorage settingsStorage;

    @Inject
    public RemoteControlHandler(OutgoingConnection aConnectionToServer, Logger logger,
                                RemoteControlEngineFactory remoteControlEngineFactory, AgentConfiguration agentConfiguration, SettingsStorage settingsStorage) {
        super(aConnectionToServer, logger);
        this.remoteControlEngineFactory = remoteControlEngineFactory;
        this.agentConfiguration = agentConfiguration;
        this.settingsStorage = settingsStorage;
    }

    public SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Creates and starts a new remote control engine
     */
    private void startRemoteControl() {
        if (rcEngine != null) {
            stopRemoteControl();
            throw new IllegalStateException("rcEngine is not able to manage more than one connection");
        }
        rcEngine = remoteControlEngineFactory.get(this, agentConfiguration, getLogger(), getSettingsStorage());
        rcEngine.start();
    }

    private synchronized void stopRemoteControl() {
        getLogger().debug("[IncomingMessageProcessor][stopRemoteControl]");
        if (rcEngine != null) {
            rcEngine.stop();
            rcEngine = null;
        }
    }

    /**
     * Process all incoming data from a remote host.
     *
     * @param buf incoming data
     */
    public void processRemoteControlMsg(SotiDataBuffer buf) throws IOException {
        if (rcEngine != null) {
            rcEngine.processRemoteControlData(buf);
        }
    }

    /**
     * Process start remote control request
     *
     * @param rcMsg Message to be processed
     * @throws CommException When message cannot be processed or sent
     * @throws IOException   When extra data cannot be read or written
     */
    private void processStartRemoteControlMsg(CommRCMsg rcMsg) throws CommException, IOException {
        boolean isRCAllowed = true;
        if (rcEngine != null && rcEngine.isRunning()) {
            if (rcMsg.hasFlag(CommRCMsg.RC_FLAGS.RCF_FORCE_RC)) {
                stopRemoteControl();
                getLogger().info("Stopping active RC session, and starting the new one");
            } else {
                rcMsg.discardStage();
                isRCAllowed = false;
            }
        }
        if (isRCAllowed) {
            rcMsg.increaseStage();
            startRemoteControl();
        }
        SotiDataBuffer extraData = rcMsg.getExtraData();
        if (extraData != null) {
            SotiDataBuffer response = new SotiDataBuffer();
            while (extraData.available() > 0) {
                byte cmd = extraData.readByte();
                if (cmd == 0) break;
                SotiDataBuffer data = extraData.readBuffer();
                int rc = rcEngine.processRemoteControlCommand(cmd, data);
                response.writeByte(cmd);
                response.writeInt(rc);
                response.writeBuffer(data);
            }
            rcMsg.setExtraData(response);
        }
        sendMessage(rcMsg);
    }

    @Override
    public void handle(CommRCMsg msg) throws CommException {
        try {
            processStartRemoteControlMsg(msg);
        } catch (IOException ex) {
            throw new CommException(ex);
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        stopRemoteControl();
    }

    @Override
    public void detach() {
        stopRemoteControl();
    }
}
