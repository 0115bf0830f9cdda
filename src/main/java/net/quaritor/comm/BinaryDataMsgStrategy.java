package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Processes the binary data messages (33) of one sub type.
 */
public abstract class BinaryDataMsgStrategy {
    private final Logger logger;
    private final OutgoingConnection outgoingConnection;

    protected BinaryDataMsgStrategy(final Logger logger, final OutgoingConnection outgoingConnection) {
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(outgoingConnection, "outgoingConnection parameter can't be null.");
        this.logger = logger;
        this.outgoingConnection = outgoingConnection;
    }

    public abstract void processMessage(CommBinaryDataMsg binaryMessage) throws IOException;

    protected Logger getLogger() {
        return logger;
    }

    protected void sendResponse(final CommMsgBase message) throws IOException {
        message.setResponse();
        outgoingConnection.sendMessage(message);
    }
}
