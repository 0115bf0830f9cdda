/*
 * Clears stored data for the app whose package is given in the first argument, with surrounding
 * quotes removed. execute delegates to executeInternal and turns an ApplicationServiceException
 * into a failed result, so that exception does not reach the caller. A false return from the
 * service is also reported as failed. Extra arguments are ignored.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Script command for deleting all application data
 */
public class WipeApplicationCommand implements ScriptCommand {
	public static final String NAME = "wipeapplication";

	private final ApplicationService applicationService;
	private final Logger logger;

	@Inject
	WipeApplicationCommand(final ApplicationService applicationService, final Logger logger) {
		this.applicationService = applicationService;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) {
		CommandResult result;
		try {
			result = executeInternal(arguments);
		} catch (final ApplicationServiceException e) {
			logger.error("[WipeApplicationCommand][execute] - failed!", e);
			result = CommandResult.failed();
		}
		return result;

	}

	/**
	 * With no argument the command fails without calling the service.
	 */
	private CommandResult executeInternal(final String[] arguments)	throws ApplicationServiceException {
		CommandResult result;
		if (arguments.length == 0) {
			logger.error("Invalid number of parameters for", NAME);
			result = CommandResult.failed();
		} else {
			final String packageName = StringUtils.removeQuotes(arguments[0]);
			// The service's boolean alone decides OK or failed, and both outcomes are logged at
			// info level.
			if (applicationService.wipeApplicationData(packageName)) {
				logger.info("Wiped '" + packageName + "' data");
				result = CommandResult.ok();
			} else {
				logger.info("Failed to wipe '" + packageName + "' data");
				result = CommandResult.failed();
			}
		}
		return result;
	}	
}
