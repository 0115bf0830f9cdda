package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommPulseMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Answers the server's pulse requests, which keep the connection alive.
 */
public class PulseHandler extends MessageHandlerBase<CommPulseMsg> {

    @Inject
    public PulseHandler(final OutgoingConnection connection, final Logger logger) {
        super(connection, logger);
    }

    @Override
    public void handle(final CommPulseMsg message) throws CommException {
        if (message.isRequest()) {
            sendResponse(message);
        }
    }
}
