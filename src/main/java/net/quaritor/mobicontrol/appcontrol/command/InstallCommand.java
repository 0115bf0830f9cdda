/*
 * Installs an APK named by the script's first argument, or, for the agent's own package, only
 * prompts the user to install it. execute strips quotes, resolves the real path and grants read
 * access. A path whose lowercased text contains the app_file_name_prefix resource string goes to
 * installMobiControl. That method journals a "new version" message, then shows either a modal
 * dialog activity (lockdown on, admin mode off) or a notification carrying an install intent.
 * Every other path is installed by the application service into internal memory, and any
 * IOException or ApplicationServiceException ends as FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.lockdown.LockdownProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.ui.GenericInstallDialogActivity;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Install script command.
 * 
 */
public class InstallCommand implements ScriptCommand {
	public static final String NAME = "install";

	private final Context context;
	private final ApplicationInstallationService applicationService;
	private final EventJournal journal;
	private final Logger logger;
	private final FileSystem fileSystem;
	private final Environment environment;
	private final LockdownProcessor lockdownProcessor;
	private final AdminModeDirector adminModeDirector;
	private final ModalActivityManager modalActivityManager;
    private final NotificationMessageManager notificationMessageManager;

	/**
	 * Guice supplies every collaborator, and each is stored as given without null checks.
	 */
	@Inject
	public InstallCommand(final Context context, final ApplicationInstallationService applicationService, final LockdownProcessor lockdownProcessor, final EventJournal journal, final Logger logger,
			final FileSystem fileSystem, final Environment environment, final AdminModeDirector adminModeDirector, final ModalActivityManager modalActivityManager,
            NotificationMessageManager notificationMessageManager) {
		this.context = context;
		this.applicationService = applicationService;
		this.journal = journal;
		this.logger = logger;
		this.fileSystem = fileSystem;
		this.environment = environment;
		this.lockdownProcessor = lockdownProcessor;
		this.adminModeDirector = adminModeDirector;
		this.modalActivityManager = modalActivityManager;
        this.notificationMessageManager = notificationMessageManager;
	}

	@Override
	public CommandResult execute(final String[] arguments) {
		try {
			// With no path argument the failure is logged and returned before the file system is
			// touched.
			if (arguments.length < 1) {
				getLogger().error("app name for install hasn't been recognized");
				return CommandResult.failed();
			} else {
				// The argument may be quoted. Quotes are stripped before the environment maps it
				// to a real file path, and both install routes receive that resolved path.
				String packageName = getEnvironment().getRealPath(StringUtils.removeQuotes(arguments[0]));

				// Read access is granted before either route so the APK can be opened for
				// installation.
				fileSystem.grantReadAccess(packageName);
				getLogger().debug("[InstallCommand][execute] packageName=%s", packageName);

				// The match ignores case by lowercasing with Locale.ENGLISH, which keeps it
				// independent of the device locale. A match is only announced to the user here,
				// not installed directly.
				if (packageName.toLowerCase(Locale.ENGLISH).contains(context.getString(R.string.app_file_name_prefix))) {
					return installMobiControl(packageName) ? CommandResult.OK : CommandResult.FAILED;
				}

				// Any other APK goes straight to the installation service on internal memory, and
				// its boolean becomes OK or FAILED.
				return applicationService.installApplication(packageName, StorageType.INTERNAL_MEMORY) ? CommandResult.OK : CommandResult.FAILED;
			}
		} catch (final IOException e) {
			// Both caught exception types fall through to the shared FAILED return below.
			getLogger().error("[InstallCommand] - installMobiControl failed", e);
		} catch (final ApplicationServiceException e) {
			getLogger().error("[InstallCommand] - installMobiControl failed", e);
		}
		return CommandResult.FAILED;
	}

	/**
	 * Request to install the MobiControl. Depending on whether device is in lockdown mode, show either notification or sticky pop up
	 * 
	 * @param packageName
	 *            the apk to install
	 * @return return 'true' if the installation request was processed successfully
	 */
    private boolean installMobiControl(final String packageName) {
        // Stays true unless an IOException occurs. Showing the dialog or the notification counts
        // as success; whether the user then installs does not.
        boolean result = true;
        try {
            fileSystem.grantReadAccess(packageName);
            // The version is taken from the path's first digit run, e.g. "/sdcard/app512.apk"
            // gives "5.12". With no usable number the placeholder receives an empty string.
            String message = context.getString(R.string.str_eventlog_new_version_available, getVersionFromFile(packageName));
            getLogger().debug("[InstallCommand][installMobiControl] message=%s", message);
            // The notification and its install intent are built in both branches, but the
            // notification is published only when no dialog is shown.
            final NotificationMessage notificationMessage =
                    NotificationMessage.builder()
                            .withMessage(message)
                            .withIntent(createInstallationIntent(packageName))
                            .withDefaultId()
                            .build();

            // The message goes to the event journal before either prompt, so it is recorded
            // whichever branch runs.
            getJournal().infoEvent(message);
            // Lockdown without admin mode uses a modal dialog activity instead of a notification.
            if (lockdownProcessor.isLockdownEnabled() && !adminModeDirector.isAdminMode()) {
                logger.info("[InstallCommand][installMobiControl]agent upgrade: as the device in the lockdown mode, displaying the additional pop-up dialog..");                
                displayRequireInstallationDialog(packageName);
            } else {
                logger.info("[InstallCommand][installMobiControl] should show the notification message");
                notificationMessageManager.publish(notificationMessage);
            }
        } catch (final IOException e) {
            getLogger().error("installMobiControl failed", e);
            result = false;
        }
        return result;
    }

	private void displayRequireInstallationDialog(String packageName) {
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
		// Activity. The extra named packageName carries the APK path exactly as passed in.
		Intent intent = new Intent(context, GenericInstallDialogActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("packageName", packageName);
		logger.debug("[InstallCommand][displayRequireInstallationDialog]starting the dialog activity to request the installation of the %s:", packageName);
		modalActivityManager.startModalActivity(context, intent);
	}

	/**
	 * Builds a file URI from the raw path with the APK MIME type, so the platform package
	 * installer can handle the ACTION_VIEW. NEW_TASK lets it be launched from outside an Activity.
	 */
	public static Intent createInstallationIntent(final String apkNameAndPath) {
		final File file = new File(apkNameAndPath);
		final Uri myUrl = Uri.fromFile(file);
		final Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(myUrl, "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return installIntent;
	}

	/**
	 * Extract version from file name, using regular expression.
	 * 
	 * @param apkNameAndPath
	 *            the apk file path
	 * @return the first number in the path with a dot inserted in its middle, or an empty string
	 */
	private static String getVersionFromFile(final String apkNameAndPath) {
		String result = "";
		final String lowerCaseApkPathAndLink = apkNameAndPath.toLowerCase();
		// Only the first run of digits anywhere in the path counts, including digits in directory
		// names.
		final Pattern pattern = Pattern.compile("\\d+");
		final Matcher matcher = pattern.matcher(lowerCaseApkPathAndLink);
		if (matcher.find()) {
			result = formatVersion(matcher.group());
		}
		return result;
	}

	private static String formatVersion(final String version) {
		String result = "";
		// Runs shorter than three digits give an empty string. Otherwise a dot goes in at
		// length/2, so "1234" becomes "12.34" and "12345" becomes "12.345".
		if (version.length() >= 3) {
			result = new StringBuilder(version).insert(version.length() / 2, ".").toString();
		}
		return result;
	}

	/**
	 * execute reads the logger and environment through these protected getters, so a subclass
	 * overriding them changes what execute uses.
	 */
	protected EventJournal getJournal() {
		return journal;
	}

	protected Logger getLogger() {
		return logger;
	}

	protected Environment getEnvironment() {
		return environment;
	}

	protected Context getContext() {
		return context;
	}

}
