/*
 * Installs or updates an APK given by path in the first argument, optionally in a container and on
 * SD card storage. execute resolves the path, grants read access, picks the container and runs the
 * onPreInstall hook. It then routes agent packages (path containing the app_file_name_prefix
 * resource) to internal memory on the device container; everything else uses the parsed storage
 * and container. installOrUpgradeApplication reads the manifest package name to choose between
 * update and fresh install. onPostInstall then publishes an AGENT_UPGRADE success or failed
 * message.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.mobicontrol.BroadcastReceiver.PackageInstalledListener;
import net.quaritor.mobicontrol.apk.ApkManifestReader;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Install script command.
 * 
 */
public class MdmInstallCommand implements ScriptCommand {
	public static final String NAME = "install";
	/**
	 * This is the storage value, compared ignoring case, that selects SD card storage.
	 */
	public static final String STORAGE_SDCARD = "sdcard";	
	/**
	 * Minimum argument count for reading the storage positionally from the second argument.
	 */
	public static final int EXPECTED_ARG_COUNT = 2;

	private final Context context;
	private final FileSystem fileSystem;
	private final Environment environment;
	private final Logger logger;
	private final MessageBus messageBus;
	private final SettingsStorage settingsStorage;
	private final ApplicationInstallationService applicationInstallationService;

	@Inject
	public MdmInstallCommand(final Context context, final  FileSystem fileSystem, final  Logger logger, final Environment environment,
			SettingsStorage settingsStorage, MessageBus messageBus, ApplicationInstallationService applicationInstallationService) {
		this.context = context;
		this.fileSystem = fileSystem;
		this.environment = environment;
		this.logger = logger;
		this.settingsStorage = settingsStorage;
		this.messageBus = messageBus;
		this.applicationInstallationService = applicationInstallationService;
	}

	@Override
	public CommandResult execute(final String[] args) {
		// Stays FAILED if any exception escapes, and in that case onPostInstall is not reached.
		CommandResult status = CommandResult.FAILED;

		logger.debug("[MdmInstallCommand][execute] started...");

		try {
			if (args.length < 1) {
				logger.error("[MdmInstallCommand][execute] app name for install hasn't been recognized");
				status = CommandResult.failed();
			} else {
				final String apkName = environment.getRealPath(StringUtils.removeQuotes(args[0]));
				fileSystem.grantReadAccess(apkName);
				// The container comes from a container:<id> argument anywhere in args, or else the
				// device container is used.
				Container container = findContainerId(args);

				logger.debug("[InstallCommand][execute] ContainerId: %s", container);


				// This is a subclass hook. Its InterruptedException, like any other exception
				// here, ends in the catch below with FAILED.
				onPreInstall(apkName);

				// An agent package ignores the storage and container arguments and installs to
				// internal memory on the device container. IN_FOREGROUND_KEY is set to true before
				// that install.
				if (apkName.toLowerCase(Locale.ENGLISH).contains(context.getString(net.quaritor.mobicontrol.common.R.string.app_file_name_prefix))) {
					logger.debug("[MdmInstallCommand][execute] setting IN_FOREGROUND_KEY to true");
					settingsStorage.setValue(PackageInstalledListener.IN_FOREGROUND_KEY, StorageValue.fromBoolean(true));
					status = installOrUpgradeApplication(apkName, StorageType.INTERNAL_MEMORY, Container.forDevice());
				} else {
					final StorageType storage = findStorageType(args);
					status = installOrUpgradeApplication(apkName, storage, container);
				}

				// Called for every completed install, so the AGENT_UPGRADE message is sent for
				// ordinary apps too.
				onPostInstall(status);				
			}
		} catch (final Exception e) {
			logger.error("[MdmInstallCommand][execute] failed ", e);
		}
		return status;
	}


	/**
	 * A storage:<value> argument wins; failing that, the second argument is read as is. E.g.
	 * [app.apk, sdcard] and [app.apk, storage:SDCARD] give SD_CARD, while [app.apk, container:7]
	 * reads "container:7" positionally and stays internal.
	 */
	private static StorageType findStorageType(final String[] args) {
		String param = parameterValueByPrefix(args, "storage");
		StorageType result = StorageType.INTERNAL_MEMORY;

		if (param == null && args.length >= EXPECTED_ARG_COUNT) {
			param = StringUtils.removeQuotes(args[1]);
		}

		if (STORAGE_SDCARD.equalsIgnoreCase(param)) {
			result = StorageType.SD_CARD;
		}

		return result;
	}

	private static Container findContainerId(final String[] args) {
		String containerId = parameterValueByPrefix(args, "container");
		return containerId == null ? Container.forDevice() : Container.fromId(containerId);
	}

	/**
	 * read parameter by prefix. Expected syntax: [prefix]:[value]
	 * 
	 * @param args
	 *            - arguments
	 * @param prefix
	 *            - parameter prefix
	 * @return value
	 */
	@Nullable
	private static String parameterValueByPrefix(final String[] args, final String prefix) {
		final Optional<String> parameter = findByPrefix(args, prefix);
		// Returns the text between the first and second colon, so "container:a:b" yields "a".
		return parameter.isPresent() ? parameter.get().split(":")[1] : null;
	}

	/**
	 * Finds first occurrence of argument by prefix.
	 * 
	 * @param args
	 *            - arguments
	 * @param prefix
	 *            - parameter prefix
	 * @return first argument
	 */
	private static Optional<String> findByPrefix(String[] args, final String prefix) {
		// Arguments are scanned in order and the first one starting with the prefix wins, using a
		// plain startsWith.
		return FIterable.of(args).findFirst(new Predicate<String>() {
			@Override
			public Boolean f(String s) {
				return s.startsWith(prefix);
			}
		});
	}

	/**
	 * Empty by default. A subclass can run work before installation, and it receives the resolved
	 * APK path.
	 */
	protected void onPreInstall(String apkName) throws InterruptedException {

	}

	protected void onPostInstall(CommandResult status) {
		if (status == CommandResult.OK) {
			messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AGENT_UPGRADE", "success"));
		}
		else {
			messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.AGENT_UPGRADE", "failed"));
		}		
	}

	@Nullable
	private String getApkPackageName(final String unpackedPath) {
		// Reads the package name from the APK manifest. A null or empty result sends
		// installOrUpgradeApplication to the update route.
		final ApkManifestReader reader = new ApkManifestReader(context);
		return reader.getPackageName(unpackedPath);
	}

	private CommandResult installOrUpgradeApplication(final String apkName, final StorageType storage, Container container) throws ContainerManagerException {
		boolean result;
		String packageName = getApkPackageName(apkName);
		logger.debug("[MdmInstallCommand][installOrUpgradeApplication] packageName=%s", packageName);
		CommandResult status;

		try {
			// Without a package name the app cannot be checked for presence, so the update route
			// is taken.
			if (TextUtils.isEmpty(packageName)) {
				logger.debug("[MdmInstallCommand][installOrUpgradeApplication] empty name, updating application...");
				result = applicationInstallationService.updateApplication(container.getId(), apkName);
			} else if (applicationInstallationService.isApplicationInstalled(container.getId(), packageName)) {
				logger.debug("[MdmInstallCommand][installOrUpgradeApplication] updating application...");
				result = applicationInstallationService.updateApplication(container.getId(), apkName);
			} else {
				logger.debug("[MdmInstallCommand][installOrUpgradeApplication] installing application...");
				result = applicationInstallationService.installApplication(container.getId(), apkName, storage);
			}
		} catch (final ApplicationServiceException exception) {
			// Service failures become a failed status. ContainerManagerException is not caught
			// here and propagates to execute, which returns FAILED.
			logger.debug("[MdmInstallCommand][installOrUpgradeApplication] - apk installation failed!", exception);
			result = false;
		}
		status = result ? CommandResult.ok() : CommandResult.failed();
		logger.debug("[MdmInstallCommand][installOrUpgradeApplication] apk installation result:[%s] status[%s]", result, status);

		return status;
	}

	/**
	 * Any failure to grant access returns false instead of throwing.
	 */
	protected boolean makeApkReadable(final String packageName) {
		boolean success;
		try {
			// Grants read access so the APK can be installed
			fileSystem.grantReadAccess(packageName);
			logger.info("[MdmInstallCommand][makeApkReadable] successfully made APK readable");
			success = true;
		} catch (Exception e) {
			logger.error("[MdmInstallCommand][makeApkReadable] setting read access to upgrade APK failed", e);
			success = false;
		}
		return success;
	}

}
