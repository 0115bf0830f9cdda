/*
 * Script command named updatedefinitions. It ignores its arguments and asks DefinitionProcessor
 * for a definitions update.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Script command that requests an antivirus definitions update.
 */
public class ForceDefinitionsUpdateCommand implements ScriptCommand {
    public static final String NAME = "updatedefinitions";
    private final DefinitionProcessor definitionProcessor;
    private final Logger logger;
    @Inject
    public ForceDefinitionsUpdateCommand(DefinitionProcessor definitionProcessor, Logger logger) {
        this.definitionProcessor = definitionProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[ForceDefinitionsUpdateCommand][execute] - begin");
        definitionProcessor.requestDefinitionsUpdate();
        logger.debug("[ForceDefinitionsUpdateCommand][execute] - end");
        // Ok is returned unconditionally. The command neither waits for nor inspects the outcome
        // of the update, which DefinitionManager runs as a queued task.
        return CommandResult.ok();
    }

}
