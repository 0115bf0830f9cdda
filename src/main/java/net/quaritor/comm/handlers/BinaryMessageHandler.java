package net.quaritor.comm.handlers;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Hands each binary data message (33) to the strategy configured for its sub type; a request of a
 * sub type with no strategy is answered as it came.
 */
public class BinaryMessageHandler extends MessageHandlerBase<CommBinaryDataMsg> {
    private final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies;
    private final Injector injector;

    @Inject
    public BinaryMessageHandler(final OutgoingConnection connection, final Logger logger,
                                final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> strategies,
                                final Injector injector) {
        super(connection, logger);
        this.strategies = strategies;
        this.injector = injector;
    }

    @Override
    public void handle(final CommBinaryDataMsg message) throws CommException {
        final Class<? extends BinaryDataMsgStrategy> strategy =
                strategies.get(CommBinaryDataSubType.fromId(message.getSubType()));
        if (strategy == null) {
            getLogger().warn("[BinaryMessageHandler][handle] - no strategy for %s", message);
            if (message.isRequest()) {
                sendResponse(message);
            }
            return;
        }
        try {
            injector.getInstance(strategy).processMessage(message);
        } catch (final IOException e) {
            throw new CommException(e);
        }
    }
}
