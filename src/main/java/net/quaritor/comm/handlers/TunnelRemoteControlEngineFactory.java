package net.quaritor.comm.handlers;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlConfiguration;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.remotecontrol.PocketCommBase;
import net.quaritor.remotecontrol.PocketCommMsg;
import net.quaritor.remotecontrol.RemoteControlEngine;
import net.quaritor.remotecontrol.RemoteControlEngineFactory;
import net.quaritor.remotecontrol.RemoteControlTransport;

/**
 * Remote control sessions the deployment server opens (100): their packets (0xD6) travel through
 * the server connection, both ways, to the command and screen engines.
 */
public class TunnelRemoteControlEngineFactory implements RemoteControlEngineFactory {

    @Override
    public RemoteControlEngine get(final RemoteControlTransport transport, final AgentConfiguration configuration,
                                   final Logger logger, final SettingsStorage settingsStorage) {
        final TunnelPocketComm pocketComm = new TunnelPocketComm(transport, logger);
        final RemoteControlCmdEngine cmdEngine = new RemoteControlCmdEngine(pocketComm, new RemoteControlConfiguration() {
            @Override
            public int getRemoteControlConfiguration() {
                return 0;
            }
        });
        cmdEngine.setCommandEngineListener(new RemoteControlScreenEngine(pocketComm, logger));
        return new RemoteControlEngine() {
            @Override
            public boolean start() {
                return cmdEngine.start();
            }

            @Override
            public void stop() {
                cmdEngine.stop();
                pocketComm.terminate();
            }

            @Override
            public boolean isRunning() {
                return cmdEngine.isRunning();
            }

            @Override
            public void processRemoteControlData(final SotiDataBuffer data) {
                pocketComm.received.add(data);
            }

            @Override
            public int processRemoteControlCommand(final int command, final SotiDataBuffer data) {
                return 0;
            }
        };
    }

    /**
     * Packets from the server wait in a queue until the command engine asks for the next one; its
     * answers go back through the server connection.
     */
    private static final class TunnelPocketComm extends PocketCommBase {
        private static final SotiDataBuffer END = new SotiDataBuffer();

        private final RemoteControlTransport transport;
        private final BlockingQueue<SotiDataBuffer> received = new LinkedBlockingQueue<>();

        private TunnelPocketComm(final RemoteControlTransport transport, final Logger logger) {
            super(logger);
            this.transport = transport;
        }

        @Override
        public int getConnectionType() {
            return 0;
        }

        @Override
        public void terminate() {
            received.add(END);
        }

        @Override
        public PocketCommMsg waitForCommand() throws IOException {
            final SotiDataBuffer packet;
            try {
                packet = received.take();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("[TunnelPocketComm][waitForCommand] - interrupted");
            }
            if (packet == END) {
                throw new IOException("[TunnelPocketComm][waitForCommand] - session ended");
            }
            setMsg(new PocketCommMsg(getLogger()));
            if (!getMsg().deserialize(packet, (byte) getDecryptionCode())) {
                throw new IOException("[TunnelPocketComm][waitForCommand] - invalid packet");
            }
            return getMsg();
        }

        @Override
        public synchronized void sendMessage(final PocketCommMsg msg) throws IOException {
            final SotiDataBuffer buffer = new SotiDataBuffer();
            msg.setEncryptionCode(getEncryptionCode());
            msg.serialize(buffer, getCompressionLevel(), (byte) getEncryptionCode());
            transport.sendBuffer(buffer);
        }

        @Override
        public synchronized void sendScreenMessage(final byte[] array, final int offset, final int length) throws IOException {
            transport.sendBuffer(new SotiDataBuffer(array, offset, length));
        }
    }
}
