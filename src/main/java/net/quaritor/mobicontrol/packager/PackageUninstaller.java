/*
 * Uninstalls a PCG package described by a PackageDescriptor. If the descriptor asks for removal,
 * the package file is opened and extracted to a temporary path. Then the pre-uninstall script
 * runs, each APK is uninstalled from the descriptor's container, installed plain files are
 * deleted, the post-uninstall script runs, and the package is ended. The package file on disk is
 * then deleted. Whatever happens, the finally block records a protocol status code on the
 * descriptor, reports it and removes the descriptor from storage.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.Chunk;
import net.quaritor.mobicontrol.packager.pcg.PcgFile;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Reuses BaseInstaller's shared services and helpers, such as the temporary path, script handling
 * and APK package-name parsing, and adds only the removal steps.
 */
public class PackageUninstaller extends BaseInstaller {

    @Inject
    public PackageUninstaller(final @NotNull Context context,
                              final @NotNull HardwareInfo hwInfo,
                              final @NotNull ContainerManager containerManager,
                              final @NotNull PackageDescriptorStorage packageDescriptorStorage,
                              final @NotNull MessageBus messageBus,
                              final @NotNull EventJournal journal,
                              final @NotNull CommandExecutor commandExecutor,
                              final @NotNull FileSystem fileSystem,
                              final @NotNull Environment environment,
                              final @NotNull Logger logger,
                              final @NotNull ScriptParser scriptParser,
                              final @NotNull MacroReplacer macroReplacer,
                              final @NotNull SettingsStorage storage,
                              final @NotNull ApplicationInstallationService applicationInstallationService,
                              final @NotNull PackageStatusReporter packageStatusReporter,
                              final @NotNull ApplicationManager applicationManager) {
        // The base class receives the Android device id taken from hwInfo, not the HardwareInfo
        // object itself.
        super(context, hwInfo.getAndroidDeviceId(), containerManager,
                packageDescriptorStorage, messageBus, journal, commandExecutor, fileSystem, environment,
                logger, scriptParser, macroReplacer, storage, applicationInstallationService,
                packageStatusReporter, applicationManager);
    }

    /**
     * The suppression covers the ignored boolean results of File.delete in this method.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")

    public void doExecute(final @NotNull PackageDescriptor descriptor, final String pathToFile) {
        // The status stays OK unless one of the catch blocks below replaces it.
        InstallationStatus status = InstallationStatus.OK;
        try {
            if (descriptor.needToUninstall()) {
                PcgFile pack = new PcgFile(pathToFile, getEnvironment(), getLogger(), getMacroReplacer());

                // Extraction comes before every other step because the later steps read script
                // files and APK data from the package contents.
                String outpath = getTemporaryPath(descriptor);
                pack.extractFiles(outpath);

                //run the pre-uninstall script before removing anything
                String preUninstall = pack.getPreUninstallScriptFileName();
                if (preUninstall != null) {
                    handleScriptFile(preUninstall);
                }

                // Applications are removed before plain files and before the post-uninstall
                // script, so that script sees the device with everything already gone.
                removeApplications(pack, descriptor.getContainer());

                // remove installed files
                removeInstalledFiles(pack);

                //run the post-uninstall script after everything has been removed
                String postUninstall = pack.getPostUninstallScriptFileName();
                if (postUninstall != null) {
                    handleScriptFile(postUninstall);
                }

                pack.end();
            }

            // This deletion runs even when the descriptor does not require uninstalling. It is
            // skipped only when an exception was thrown above.
            File pcgFile = new File(pathToFile);
            pcgFile.delete();

        } catch (PackageException e) {
            // A PackageException is reported as an invalid package. An IOException is reported as
            // a file failure.
            status = InstallationStatus.INVALID_PACKAGE;
            getLogger().error(
                    "[pack][PackageUninstaller][execute] Uninstallation failed with Package error: " + e.getMessage());
        } catch (IOException e) {
            status = InstallationStatus.FILE_FAILED;
            getLogger().error(
                    "[pack]PackageUninstaller][execute] Uninstallation failed with IO error: " + e.getMessage());
        } finally {
            descriptor.setDsStatus(status.getProtocolErrorCode());
            packageStatusReporter.reportPackagesStatus(descriptor);
            // The descriptor is deleted from storage after reporting, even when the uninstall
            // failed, so no stored descriptor for this package remains.
            getPackageDescriptorStorage().delete(descriptor.getId());
        }
    }

    /**
     * Uninstalls one APK chunk. The package name is parsed from the chunk's unpacked path. A false
     * return or an ApplicationServiceException is only logged, so one failing application never
     * stops removeApplications from trying the rest.
     */
    protected void removeApplication(Container containerId, Chunk apk) {
        ApplicationInstallationService applicationInstallationService = getApplicationInstallationService();
        String packageName = getApkPackageName(apk.getUnpackedPath());
        // skip system applications and applications whose package name
        // could not be parsed
        if (!apk.isFlagSet(4) && packageName != null) {
            try {
                if (!applicationInstallationService.uninstallApplication(containerId.getId(), packageName)) {
                    getLogger().error(
                            "[pack][PackageUninstaller][removeApplications] Failed to uninstall application: "
                                    + packageName);
                }
            } catch (ApplicationServiceException e) {
                getLogger().error(
                        "[pack][PackageUninstaller][removeApplications] Failed to uninstall application: "
                                + packageName, e);
            }
        }
    }

    /**
     * Visits every chunk whose destination ends in ".apk", ignoring case, in directory order.
     */
    private void removeApplications(PcgFile pack, Container containerId) throws PackageException {
        List<Chunk> apks = pack.getDirectory().getApkFiles();
        for (Chunk apk : apks) {
            removeApplication(containerId, apk);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static void removeInstalledFiles(PcgFile pack) {
        List<Chunk> files = pack.getDirectory().getFiles();
        for (Chunk file : files) {
            File currentFile = new File(file.getDestinationName());
            // keep system files
            if (!file.isFlagSet(4) && currentFile.exists()) {
                currentFile.delete();
            }
        }
    }

}
