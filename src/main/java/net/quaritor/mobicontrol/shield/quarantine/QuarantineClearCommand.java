/*
 * Script command named _qclr. It ignores its arguments and passes a quarantine clearing request to
 * QuarantineProcessor.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Antivirus own handler for _qclr option.
 */
public class QuarantineClearCommand implements ScriptCommand {
    public static final String NAME = "_qclr";
    private final QuarantineProcessor quarantineProcessor;
    private final Logger logger;

    @Inject
    public QuarantineClearCommand(QuarantineProcessor quarantineProcessor, Logger logger) {
        this.quarantineProcessor = quarantineProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[QuarantineClearCommand][execute] - begin");
        quarantineProcessor.requestQuarantineClearing();
        logger.debug("[QuarantineClearCommand][execute] - end");
        // Always reports ok. Whether anything was actually cleared is not reflected in the result,
        // for example when no license is available.
        return CommandResult.ok();
    }
}
