package net.quaritor.comm.communication.net;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.provider.CommMsgProvider;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Decodes a message by the type byte of its header (offset 5), with the provider bound for it.
 */
public class MCWireMessageDecoder implements WireMessageDecoder {
    private static final int TYPE_OFFSET = 5;

    private final Map<Integer, CommMsgProvider> providers;
    private final Logger logger;

    @Inject
    public MCWireMessageDecoder(@CommMessageProviders final Map<Integer, CommMsgProvider> providers, final Logger logger) {
        Assert.notNull(providers, "providers parameter can't be null.");
        this.providers = providers;
        this.logger = logger;
    }

    @Override
    public CommMsgBase process(final SotiDataBuffer wireMessage) throws IOException, CommException {
        final int type = wireMessage.getArray()[TYPE_OFFSET] & 0xff;
        final CommMsgProvider provider = providers.get(type);
        if (provider == null) {
            throw new CommException("[MCWireMessageDecoder][process] - unknown message type: " + type);
        }
        final CommMsgBase message = provider.newInstance(logger);
        if (!message.load(wireMessage)) {
            throw new CommException("[MCWireMessageDecoder][process] - message can't be decoded: " + message);
        }
        logger.debug("[MCWireMessageDecoder][process] - received %s", message);
        return message;
    }
}
