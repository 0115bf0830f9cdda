/*
 * Builds a new file block message for every newInstance call; each one receives the caller's
 * logger and the same environment instance that Guice supplied to the constructor.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Constructs File Block Message.
 */
public class FileBlockMsgProvider implements CommMsgProvider {
    private final Environment environment;

    @Inject
    public FileBlockMsgProvider(final Environment environment) {
        this.environment = environment;
    }

    @Override
    public CommMsgBase newInstance(Logger logger) {
        return new CommFileBlockMsg(logger, environment);
    }
}
