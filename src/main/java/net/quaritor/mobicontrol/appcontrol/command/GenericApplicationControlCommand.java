/*
 * Handles "appcontrol" for a single GenericProgramControlProcessor and supports only "-b" and
 * "-s". It leaves admin mode first. Then "-b" applies the key-value data string and "-s" wipes the
 * processor. A FeatureProcessorException from either mode becomes a failed result.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

public class GenericApplicationControlCommand implements ScriptCommand {

    public static final String NAME = "appcontrol";

    private static final String PARAM_BLACK_LIST = "-b";
    private static final String PARAM_DISABLE = "-s";

    private final GenericProgramControlProcessor appControlFeatureProcessor;
    private final Logger logger;
    private final AdminModeDirector adminModeDirector;

    @Inject
    GenericApplicationControlCommand(final GenericProgramControlProcessor appControlFeatureProcessor,
                                     final Logger logger, final AdminModeDirector adminModeDirector) {
        // Only the processor and the logger are checked. adminModeDirector is not checked here and
        // is used on every execute.
        Assert.notNull(appControlFeatureProcessor, "appControlFeatureProcessor parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.appControlFeatureProcessor = appControlFeatureProcessor;
        this.logger = logger;
        this.adminModeDirector = adminModeDirector;
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        // Only the mode is required. "-b" without data goes on with an empty data string.
        if (parameters.length < 1) {
            logger.error("Not enough parameters for %s command", NAME);
            return CommandResult.failed();
        }

        try {
            return executeInternal(parameters);
        } catch (FeatureProcessorException e) {
            logger.error("[GenericApplicationControlCommand][execute] - failed executing command, err=%s", e);
            return CommandResult.failed();
        }
    }

    private CommandResult executeInternal(final String[] parameters) throws FeatureProcessorException {
        final String mode = parameters[0];

        // Runs before the mode is checked, so an unsupported mode still leaves admin mode.
        if (adminModeDirector.isAdminMode()) {
            logger.debug("switching to User Mode..");
            adminModeDirector.enterUserMode();
        }

        CommandResult result;
        if (PARAM_BLACK_LIST.equalsIgnoreCase(mode)) {
            final String data = getDataParam(parameters);
            result = applyBlackList(new KeyValueString(data));
        } else if (PARAM_DISABLE.equalsIgnoreCase(mode)) {
            result = removeProgramRunControl();
        } else {
            logger.error("Only -s and -b parameters are supported for %s", NAME);
            result = CommandResult.failed();
        }
        return result;
    }

    private CommandResult applyBlackList(final KeyValueString data) throws FeatureProcessorException {
        // Returns ok only if apply does not throw. A FeatureProcessorException goes to execute,
        // which returns failed.
        appControlFeatureProcessor.apply(data);
        return CommandResult.ok();
    }

    private CommandResult removeProgramRunControl() throws FeatureProcessorException {
        appControlFeatureProcessor.wipe();
        return CommandResult.ok();
    }

    private String getDataParam(final String[] parameters) {
        // A missing data argument is logged and replaced by "", which is still applied.
        String data = "";
        if (parameters.length > 1) {
            data = parameters[1];
        } else {
            logger.error("[ApplicationControlCommand][execute] Not enough parameters for %s command", NAME);
        }
        return data;
    }
}
