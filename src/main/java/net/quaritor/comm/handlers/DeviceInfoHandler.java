package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.provider.DevInfoMsgProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;

/**
 * Answers the server's device info requests with a fresh snapshot; the server's answers to the
 * device info the agent sent are only logged.
 */
public class DeviceInfoHandler extends MessageHandlerBase<CommDevInfoMsg> {
    private final Snapshot snapshot;
    private final DevInfoMsgProvider deviceInfoProvider;

    @Inject
    public DeviceInfoHandler(final OutgoingConnection connection, final Logger logger, final Snapshot snapshot,
                             final DevInfoMsgProvider deviceInfoProvider) {
        super(connection, logger);
        this.snapshot = snapshot;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public void handle(final CommDevInfoMsg message) throws CommException {
        if (message.isRequest()) {
            snapshot.update();
            final CommDevInfoMsg reply = deviceInfoProvider.newInstance(getLogger());
            reply.setSeqId(message.getSeqId());
            sendResponse(reply);
        } else {
            getLogger().debug("[DeviceInfoHandler][handle] - %s", message);
        }
    }
}
