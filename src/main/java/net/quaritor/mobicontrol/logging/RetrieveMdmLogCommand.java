/*
 * Script command that saves the MDM system log to a path given as its first positional argument.
 * The path is macro-expanded before it reaches the log processor, so a script can name the
 * destination with tokens such as %logpath%. With no argument the command logs a warning and
 * returns a failed result.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.Parameters;

/**
 * This command saves MDM system log to the given file
 */
public class RetrieveMdmLogCommand implements ScriptCommand {

    /**
     * Command name.
     */
    public static final String NAME = "retrieve_mdm_log";

    private final MdmLogProcessor processor;
    private final MacroReplacer replacer;
    private final Logger logger;

    @Inject
    public RetrieveMdmLogCommand(final MdmLogProcessor processor, final MacroReplacer replacer, final Logger logger) {
        this.processor = processor;
        this.replacer = replacer;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        final Parameters parameters = new Parameters(arguments);

        final CommandResult result;
        // Positional arguments after the first are ignored.
        if (parameters.positional().size() < 1) {
            logger.warn("[RetrieveMdmLogCommand][execute] Not enough parameters");
            result = CommandResult.failed();
        } else {
            String path = parameters.positional().get(0);
            path = replacer.process(path);
            logger.debug("[RetrieveMdmLogCommand][execute] Saving log to %s", path);
            // saveLog returns nothing here, so an ok result only means this call returned without
            // throwing.
            processor.saveLog(path);
            result = CommandResult.ok();
        }
        return result;
    }
}
