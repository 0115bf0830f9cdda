package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * For the message types the agent takes no action on (connection info, authentication requests,
 * content blocks): logs each one and answers requests as they came, so the server is not left
 * waiting.
 */
public class AcknowledgingHandler extends MessageHandlerBase<CommMsgBase> {

    @Inject
    public AcknowledgingHandler(final OutgoingConnection connection, final Logger logger) {
        super(connection, logger);
    }

    @Override
    public void handle(final CommMsgBase message) throws CommException {
        getLogger().info("[AcknowledgingHandler][handle] - %s", message);
        if (message.isRequest()) {
            sendResponse(message);
        }
    }
}
