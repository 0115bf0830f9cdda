/*
 * Installs a package from a file path in one call: doExecute loads the PCG file and verifies it.
 * Only when both steps succeed does it record the package's own version on the descriptor, derive
 * a temporary extraction path and hand the package to the installation routine inherited from
 * PackageInstaller. A failed load or verification becomes an INVALID_PACKAGE or FILE_FAILED
 * status. That status, like the installation result, is only logged, because doExecute returns
 * nothing.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.PcgFile;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Manages manual installation of package files.
 */
public class ManualPackageInstaller extends PackageInstaller {

    /**
     * Passes every injected collaborator straight to PackageInstaller; this subclass keeps no
     * state, so the logger, temporary path and installation helpers used below all come from the
     * base class.
     */
    @Inject
    public ManualPackageInstaller(@NotNull final Context context,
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
                                  @NotNull final Scheduler scheduler
    ) {
        super(context, hwInfo, messageBus, packageDescriptorStorage, containerManager, journal, commandExecutor,fileSystem, environment, logger,scriptParser,macroReplacer,storage,applicationInstallationService,packageStatusReporter,applicationManager,timeService,scheduler);
    }

    @Override
    public void doExecute(@NotNull final PackageDescriptor descriptor, final String pathToFile) {

        // Starts as null so the check after the try can tell a load that threw (pack still null)
        // from one that loaded.
        PcgFile pack = null;
        InstallationStatus status;
        final Logger logger=getLogger();

        try {
            pack = loadPackage(pathToFile);
            logger.debug("[pack][ManualPackageInstaller][execute] Loaded package from %s", pathToFile);
            // If verification throws a PackageException, pack is already set but status becomes
            // INVALID_PACKAGE, so the install step below is still skipped.
            status=verifyPackage(pack);
        } catch(PackageException pex) {
            logger.error("[pack][ManualPackageInstaller][execute] Invalid package", pex);
            status = InstallationStatus.INVALID_PACKAGE;
        } catch(IOException ioe) {
            // I/O errors opening the file are kept apart from format errors, so the logged status
            // shows whether the file or its content failed.
            logger.error("[pack][ManualPackageInstaller][execute] Cannot open package file", ioe);
            status = InstallationStatus.FILE_FAILED;
        }

        // Installation runs only when loading and verification both succeeded.
        if (pack != null && status == InstallationStatus.OK) {
            logger.info("[pack][ManualPackageInstaller][execute] extracted: %s,%s", pathToFile, pack.getHeaders().toString());

            // The version read from the package content is stored on the descriptor before the
            // descriptor goes to getTemporaryPath and installation, so later steps see the
            // package's actual version.
            descriptor.setPackageVersion(pack.getPackageVersion());
            String outputPath=getTemporaryPath(descriptor);

            // The target container comes from the descriptor; a descriptor built by
            // PackageDescriptor.fromFilePath has no container id and so targets the device
            // container.
            status = doInstallation(pack,outputPath,descriptor.getContainer());

            // The installation result is only logged here; nothing is returned or stored for the
            // caller.
            if (status != InstallationStatus.OK) {
                getLogger().error("[pack][ManualPackageInstaller] package [%s] status [%s]", descriptor, status);
            } else {
                getLogger().info("[pack][ManualPackageInstaller] package [%s] installed", descriptor);
            }
        }
    }
}
