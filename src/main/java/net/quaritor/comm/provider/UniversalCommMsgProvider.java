package net.quaritor.comm.provider;

import java.lang.reflect.Constructor;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Builds messages of a class that has a public constructor taking only a {@link Logger}.
 */
public final class UniversalCommMsgProvider implements CommMsgProvider {
    private final Class<? extends CommMsgBase> messageClass;

    private UniversalCommMsgProvider(final Class<? extends CommMsgBase> messageClass) {
        Assert.notNull(messageClass, "messageClass parameter can't be null.");
        this.messageClass = messageClass;
    }

    public static UniversalCommMsgProvider forClass(final Class<? extends CommMsgBase> messageClass) {
        return new UniversalCommMsgProvider(messageClass);
    }

    @Override
    public CommMsgBase newInstance(final Logger logger) {
        try {
            final Constructor<? extends CommMsgBase> constructor = messageClass.getConstructor(Logger.class);
            return constructor.newInstance(logger);
        } catch (final Exception e) {
            throw new IllegalStateException("[UniversalCommMsgProvider][newInstance] - can't create " + messageClass, e);
        }
    }
}
