/*
 * Creates a new directory info message on each newInstance call, handing it the caller's logger
 * and the environment that Guice injects once into the constructor and every message then shares.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Constructs Directory Info Message.
 */
public class DirectoryInfoProvider implements CommMsgProvider {
    private final Environment environment;

    @Inject
    public DirectoryInfoProvider(final Environment environment) {
        this.environment = environment;
    }

    @Override
    public CommMsgBase newInstance(Logger logger) {
        return new CommDirectoryInfo(logger, environment);
    }
}
