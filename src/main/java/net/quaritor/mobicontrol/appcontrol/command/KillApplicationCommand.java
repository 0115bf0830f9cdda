/*
 * Stops an app named by package in the first argument and reports success only if it is not
 * running afterwards. The package must be installed: PackageManager throws NameNotFoundException
 * for unknown names, which is logged and leaves the failed default. A package that is not running
 * succeeds without any stop call. A running one succeeds only if ApplicationRunManager reports the
 * stop worked.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationRunManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;

import org.jetbrains.annotations.NotNull;

/**
 * Script command for stopping an application.
 * 
 */
public class KillApplicationCommand implements ScriptCommand {
	public static final String NAME = "kill_application";

    private final ApplicationRunManager applicationRunManager;
	private final ApplicationService applicationService;
	private final Context context;
	private final Logger logger;

	@Inject
    public KillApplicationCommand(
            @NotNull final Context context,
            @NotNull final ApplicationRunManager applicationRunManager,
            @NotNull final ApplicationService applicationService,
			@NotNull final Logger logger) {
        this.applicationRunManager = applicationRunManager;
        this.applicationService = applicationService;
		this.context = context;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) throws ScriptCommandException {
		// This is the default outcome, and only the installed-package path can replace it with OK.
		CommandResult result = CommandResult.failed();
		if (arguments.length == 0) {
			logger.error("Invalid number of parameters for", NAME);
			result = CommandResult.failed();
		} else {
			// The argument is used as given, without the quote removal other commands apply. An
			// empty string falls through to the failed default.
			String packageName = arguments[0];
			if (!TextUtils.isEmpty(packageName)) {
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
					if (packageInfo != null) {
						// isRunning ends false when the app was not running or stopApplication
						// returned true; otherwise it stays true.
						boolean isRunning = applicationService.isApplicationRunning(packageName);
						if (isRunning) {
                            isRunning = false;
                            if (!applicationRunManager.stopApplication(packageName)) {
                                isRunning = true;
                            }
						}
						result = !isRunning ? CommandResult.ok() : CommandResult.failed();
					}
				} catch (ApplicationServiceException ex) {
					// Either exception keeps the failed default; it is logged, not rethrown as
					// ScriptCommandException.
					logger.error("[KillApplicationCommand][execute] Failed executing script, err=%s", ex);
				} catch (PackageManager.NameNotFoundException ex) {
					logger.error("[KillApplicationCommand][execute] Failed executing script, err=%s", ex);
				}
			}
		}

		return result;
	}
}
