/*
 * Supplies the sleep duration for the sleepex script command by parsing its parameter as a whole
 * integer, and reuses everything else from SleepCommand.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * This class is a subclass of SleepCommand class. Inheriting the base functionality of SleepCommand class,
 * this class has the functionality of parsing the command line parameter for the "sleepex" script command
 */
public class SleepExCommand extends SleepCommand {
    private final Logger logger;

    public static final String NAME = "sleepex";

    @Inject
    SleepExCommand(final Logger logger) {
        super(logger);
        this.logger = logger;
    }

    @Override
    public long getSleepTime(final String sleepTimeParameter) {
        long delayTime = 0;
        try {
            delayTime = Integer.parseInt(sleepTimeParameter);
        } catch (NumberFormatException ee) {
            this.logger.error("Exception", ee);
        }

        return delayTime;
    }
}
