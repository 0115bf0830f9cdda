/*
 * Produces a new file info message per newInstance call from the caller's logger and the single
 * environment Guice injected into the constructor, shared by all messages it creates.
 */
package net.quaritor.comm.provider;

import com.google.inject.Inject;

import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;

public class FileInfoMsgProvider implements CommMsgProvider {
    private final Environment environment;

    @Inject
    public FileInfoMsgProvider(final Environment environment) {
        this.environment = environment;
    }

    @Override
    public CommMsgBase newInstance(Logger logger) {
        return new CommFileInfoMsg(logger, environment);
    }
}
