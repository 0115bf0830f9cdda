/*
 * Handles the "appcontrol" script command: a mode flag followed by an optional key-value data
 * string. It leaves admin mode first. Then "-b" or "-w" passes the data to the blacklist or
 * whitelist processor, and "-s" wipes the blacklist for a container and wipes the whitelist. A
 * FeatureProcessorException from either processor becomes a failed result.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.appcontrol.ApplicationBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.ApplicationWhitelistProcessor;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class ApplicationControlCommand implements ScriptCommand {

    public static final String NAME = "appcontrol";

    private static final String PARAM_WHITE_LIST = "-w";
    private static final String PARAM_BLACK_LIST = "-b";
    private static final String PARAM_DISABLE = "-s";

    /**
     * Key read from the data string in the "-s" mode. Its value selects the container whose
     * blacklist is wiped.
     */
    private static final String CONTAINER_ID = "ContainerId";

    private final ApplicationBlacklistProcessor applicationBlacklistProcessor;
    private final ApplicationWhitelistProcessor applicationWhitelistProcessor;
    private final Logger logger;
    private final AdminModeDirector adminModeDirector;

    @Inject
    ApplicationControlCommand(@NotNull final ApplicationBlacklistProcessor applicationBlacklistProcessor,
                              @NotNull final ApplicationWhitelistProcessor applicationWhitelistProcessor,
                              @NotNull final AdminModeDirector adminModeDirector,
                              @NotNull final Logger logger) {
        this.applicationBlacklistProcessor = applicationBlacklistProcessor;
        this.applicationWhitelistProcessor = applicationWhitelistProcessor;
        this.logger = logger;
        this.adminModeDirector = adminModeDirector;
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        // Only the mode argument is required here. A missing data argument is handled by
        // getDataParam.
        if (parameters.length < 1) {
            logger.error("[ApplicationControlCommand][execute] Not enough parameters for %s command", NAME);
            return CommandResult.failed();
        }

        try {
            return executeInternal(parameters);
        } catch (FeatureProcessorException e) {
            logger.error("[ApplicationControlCommand][execute] - failed executing command", e);
            return CommandResult.failed();
        }
    }

    private CommandResult executeInternal(final String[] parameters) throws FeatureProcessorException {
        final String mode = parameters[0];

        // Runs before the mode is checked, so even an unsupported mode leaves admin mode.
        if (adminModeDirector.isAdminMode()) {
            logger.debug("[ApplicationControlCommand][executeInternal] switching to User Mode");
            adminModeDirector.enterUserMode();
        }

        // "-b" and "-w" match in any case, but "-s" below uses equals, so "-S" falls through to
        // the unsupported branch.
        if (PARAM_BLACK_LIST.equalsIgnoreCase(mode)) {
            applicationBlacklistProcessor.apply(new KeyValueString(getDataParam(parameters)));
            return CommandResult.ok();
        } else if (PARAM_WHITE_LIST.equalsIgnoreCase(mode)) {
            applicationWhitelistProcessor.apply(new KeyValueString(getDataParam(parameters)));
            return CommandResult.ok();
        } else if (PARAM_DISABLE.equals(mode)) {
            // The blacklist is wiped first. If that throws, the whitelist wipe is skipped and
            // execute returns failed.
            applicationBlacklistProcessor.wipeForContainer(createContainerFromData(new KeyValueString(getDataParam(parameters))));
            applicationWhitelistProcessor.wipe();
            return CommandResult.ok();
        } else {
            logger.error("[ApplicationControlCommand][executeInternal] Unsupported parameter '%s' for %s", mode, NAME);
            return CommandResult.failed();
        }
    }

    @NotNull
    private String getDataParam(final String[] parameters) {
        // A missing data argument is logged but does not stop the command. For example, ["-b"]
        // applies KeyValueString("").
        String data = "";
        if (parameters.length > 1) {
            data = parameters[1];
        } else {
            logger.error("[ApplicationControlCommand][execute] Not enough parameters for %s command", NAME);
        }
        return data;
    }

    private Container createContainerFromData(final KeyValueString data) {
        String containerId = data.getString(CONTAINER_ID);
        // A data string without ContainerId, including the empty one from getDataParam, gives
        // Container.fromId("").
        if (containerId == null) {
            containerId = "";
        }

        return Container.fromId(containerId);
    }
}
