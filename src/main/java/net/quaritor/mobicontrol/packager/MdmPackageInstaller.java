/*
 * Adds uninstall blocking to the shared package installation. After PackageInstaller installs an
 * application chunk, an APK whose chunk disables uninstallation is locked through the container's
 * ApplicationLockManager policy, which is looked up through the ContainerManager. For the device
 * container, a BLOCK_UNINSTALL message naming the package is also posted asynchronously on the
 * message bus. A failed policy lookup is raised as a PackageException, so it follows the same
 * error path as other installation failures.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.Chunk;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * MDM agent package installer.
 *
 */
public class MdmPackageInstaller extends PackageInstaller {


    /**
     * Pure pass-through to PackageInstaller; this subclass holds no fields.
     */
    @Inject
    public MdmPackageInstaller(
            @NotNull final Context context,
            @NotNull final HardwareInfo hwInfo,
            @NotNull final MessageBus messageBus,
            @NotNull final PackageDescriptorStorage packageDescriptorStorage,
            @NotNull final ContainerManager containerManager,
            @NotNull final EventJournal journal,
            @NotNull final CommandExecutor commandExecutor,
            @NotNull final FileSystem fileSystem,
            @NotNull final Environment environment,
            @NotNull final Logger logger,
            @NotNull final ScriptParser scriptParser,
            @NotNull final MacroReplacer macroReplacer,
            @NotNull final SettingsStorage storage,
            @NotNull final ApplicationInstallationService applicationInstallationService,
            @NotNull final PackageStatusReporter packageStatusReporter,
            @NotNull final ApplicationManager applicationManager,
            @NotNull final TimeService timeService,
            @NotNull final Scheduler scheduler) {
        super(context, hwInfo, messageBus, packageDescriptorStorage, containerManager, journal, commandExecutor, fileSystem, environment, logger, scriptParser, macroReplacer, storage, applicationInstallationService, packageStatusReporter, applicationManager, timeService, scheduler);
    }

    @Override
    protected void installApplication(Container container, Chunk apk) throws PackageException {
        // The base installation runs first; if it throws, no lock is applied, so a lock is only
        // attempted for an APK that was installed.
        super.installApplication(container, apk);

        // The package name is read from the unpacked APK file; when it cannot be determined
        // (null), the chunk stays installed but gets no uninstall lock.
        String apkPackageName = getApkPackageName(apk.getUnpackedPath());
        if (apk.isUninstallationDisabled() && apkPackageName != null) {
            ApplicationLockManager applicationLockManager = getApplicationControlManager(container);
            applicationLockManager.disableApplicationUninstallation(apkPackageName);

            // Only the device container also gets the bus notification; for any other container
            // the policy call above is the only action.
            if (container.isDevice()) {
                notifyToPersistBlockUninstall(apkPackageName);
            }
        }
    }

    /**
     * Wraps ContainerManagerException in PackageException, keeping the cause, so
     * installApplication declares a single exception type.
     */
    protected ApplicationLockManager getApplicationControlManager(final Container container) throws PackageException {
        try {
            return getContainerManager().lookupContainerPolicy(container, ApplicationLockManager.class);
        } catch (ContainerManagerException e) {
            throw new PackageException("Application installation manager lookup failed", e);
        }
    }

    /**
     * Sends the message without waiting for receivers; the package name travels in the params
     * bundle under the key "package", and the second message argument is an empty string.
     */
    private void notifyToPersistBlockUninstall(final String apkPackageName) {
        final Bundle params = new Bundle();
        params.putString("package", apkPackageName);
        Message packageInstalledMessage = new Message("net.quaritor.mobicontrol.BLOCK_UNINSTALL", "", params);
        getMessageBus().sendMessageAsync(packageInstalledMessage);
    }
}
