/*
 * Installs a downloaded package file once its descriptor says it is time; otherwise it re-arms the
 * package's install schedule and records it as deferred. doExecute loads and verifies the package
 * and checks that every dependency is already stored with an OK status. doInstallation then
 * extracts it, runs the pre-install script, installs APKs, copies the other files and runs the
 * remaining scripts, each stage only if the earlier ones succeeded. Whatever the outcome,
 * finalizeInstallation stores the resulting status on the descriptor, reports it to DS and marks
 * the descriptor processed. The extracted folder is not deleted at once; a one-shot schedule
 * removes it an hour later.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.exception.PackageAPKException;
import net.quaritor.mobicontrol.packager.exception.PackageException;
import net.quaritor.mobicontrol.packager.pcg.Chunk;
import net.quaritor.mobicontrol.packager.pcg.PcgFile;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.storage.StorageRuntimeException;
import net.quaritor.mobicontrol.util.FileRight;

import org.jetbrains.annotations.NotNull;

/**
 * Processes packages which are scheduled for installation.
 */
public class PackageInstaller extends BaseInstaller {
    /**
     * One hour in milliseconds (3,600,000), used as the cleanup delay, the cleanup window length
     * and the schedule period.
     */
    private static final long ONE_HOUR = 3600000L;

    /**
     * Supplies the current time both for the install-time check and for computing cleanup start
     * times.
     */
    private final TimeService timeService;
    /**
     * Receives both the delayed cleanup schedules and the deferred install schedules.
     */
    private final Scheduler scheduler;

    @Inject
    public PackageInstaller(
            @NotNull Context context,
            @NotNull HardwareInfo hwInfo,
            @NotNull MessageBus messageBus,
            @NotNull PackageDescriptorStorage packageDescriptorStorage,
            @NotNull ContainerManager containerManager,
            @NotNull EventJournal journal,
            @NotNull CommandExecutor commandExecutor,
            @NotNull FileSystem fileSystem,
            @NotNull Environment environment,
            @NotNull Logger logger,
            @NotNull ScriptParser scriptParser,
            @NotNull MacroReplacer macroReplacer,
            @NotNull SettingsStorage storage,
            @NotNull ApplicationInstallationService applicationInstallationService,
            @NotNull PackageStatusReporter packageStatusReporter,
            @NotNull ApplicationManager applicationManager,
            @NotNull TimeService timeService,
            @NotNull Scheduler scheduler) {
        // The device id is read once from hwInfo here and passed to the base class instead of
        // HardwareInfo itself.
        super(context, hwInfo.getAndroidDeviceId(), containerManager, packageDescriptorStorage, messageBus, journal,
                commandExecutor, fileSystem, environment, logger, scriptParser, macroReplacer, storage,
                applicationInstallationService, packageStatusReporter, applicationManager
        );

        this.timeService = timeService;
        this.scheduler = scheduler;
    }

    /**
     * Every path sets a status and ends in finalizeInstallation, so even a deferred or broken
     * package gets a status stored and reported. A PackageException while loading maps to
     * INVALID_PACKAGE, and an IOException to FILE_FAILED.
     */
    @Override
    public void doExecute(@NotNull PackageDescriptor descriptor, String pathToFile) {
        InstallationStatus istat;
        try {
            getLogger().debug("[pack][PackageInstaller][execute] start package processing [%s] path[%s]", descriptor, pathToFile);
            if (descriptor.isTimeToInstall(timeService.getCurrentTime())) {
                getLogger().debug("[pack][PackageInstaller][execute] time to install [%s]", descriptor);
                PcgFile pack = loadPackage(pathToFile);
                {
                    // A failed verification leaves its status (INCOMPATIBILITY or FILE_FAILED) in
                    // istat and skips installation entirely.
                    istat = verifyPackage(pack);
                    if ((pack != null) && (istat == InstallationStatus.OK)) {
                        if (checkDependencies(descriptor)) {
                            getLogger().info("[pack][PackageInstaller][execute] extracted: %s,%s", pathToFile, pack.getHeaders().toString());
                            // The version is copied from the loaded package onto the descriptor
                            // before installing, so the descriptor saved in finalizeInstallation
                            // holds the package's own version.
                            descriptor.setPackageVersion(pack.getPackageVersion());
                            String outputPath = getTemporaryPath(descriptor);
                            istat = doInstallation(pack, outputPath, descriptor.getContainer());
                        } else {
                            getLogger().error("[pack][PackageInstaller][execute] Package [%s] has dependencies that are not installed. " +
                                    "\nDetails[%s]", descriptor.getName(), descriptor);
                            // Unmet dependencies defer the package instead of failing it; unlike
                            // the not-yet-time branch, no install schedule is added here.
                            istat = InstallationStatus.DEFFERED;
                        }
                    }
                }
            } else {
                // Not yet time to install: the install schedule is re-armed and the package stays
                // deferred.
                schedulePackage(descriptor);
                istat = InstallationStatus.DEFFERED;
                getLogger().debug("[pack][PackageInstaller][execute] time to schedule [%s]", descriptor);
            }
        } catch (PackageException e) {
            getLogger().error("[pack][PackageInstaller][execute] Invalid package", e);
            istat = InstallationStatus.INVALID_PACKAGE;
        } catch (IOException e) {
            getLogger().error("[pack][PackageInstaller][execute] Cannot open package file", e);
            istat = InstallationStatus.FILE_FAILED;
        }
        getLogger().debug("[pack][PackageInstaller][execute] package [%s] status [%s] action [%s]", descriptor, istat, descriptor.getAction());
        finalizeInstallation(descriptor, istat);
    }

    /**
     * Installs one APK chunk into the given container, or updates it when that package name is
     * already installed there. An unreadable package name, a false result, or an
     * ApplicationServiceException all end in a PackageAPKException carrying that name. That
     * exception stops the remaining APKs in installApkFiles.
     */
    protected void installApplication(Container container, Chunk apk) throws PackageException {
        ApplicationInstallationService applicationInstallationService = getApplicationInstallationService();
        boolean success = false;
        String packageName = getApkPackageName(apk.getUnpackedPath());
        if (!TextUtils.isEmpty(packageName)) {
            try {
                if (applicationInstallationService.isApplicationInstalled(container.getId(), packageName)) {
                    success = applicationInstallationService.updateApplication(container.getId(), apk.getUnpackedPath());
                } else {
                    // New installs go to the SD card only when the chunk carries the
                    // install-to-external flag; updates get no storage choice.
                    success = applicationInstallationService
                            .installApplication(container.getId(), apk.getUnpackedPath(),
                                    apk.hasInstallToExternalFlag() ? StorageType.SD_CARD : StorageType.INTERNAL_MEMORY
                            );
                }
            } catch (ApplicationServiceException ex) {
                getLogger().debug("[PackageInstaller][installApplication] - apk installation failed!", ex);
                success = false;
            }
        }

        if (!success) {
            throw new PackageAPKException(packageName, "Failed to install APK");
        }

        // Auto-run only happens after a successful install or update, since any failure has
        // already thrown above.
        if (apk.isAutoRunEnabled()) {
            getApplicationManager().startDefaultPackageActivity(packageName);
        }
    }

    /**
     * Runs the install stages in a fixed order: extract, grant permissions on the unpacked APKs,
     * pre-install script, APKs, other files, then the main, user and post-install scripts. Any APK
     * or file failure yields FILE_FAILED; otherwise the scripts' status is returned. I/O errors
     * map to FILE_FAILED, package errors to INVALID_PACKAGE, and any other exception to
     * FILE_FAILED.
     */
    protected InstallationStatus doInstallation(PcgFile pack, String outpath, Container container) {
        InstallationStatus status = InstallationStatus.OK;
        try {
            pack.extractFiles(outpath);
            // Permissions are granted right after extraction and before any APK is handed to the
            // installation service.
            grantPermission(pack);

            String preInstall = pack.getPreinstallScriptFileName();
            if (preInstall != null) {
                status = handleScriptFile(preInstall);
                if (status != InstallationStatus.OK) {
                    // Returning here still runs the finally block, so the cleanup is scheduled and
                    // the file closed even when the pre-install script fails.
                    return status;
                }
            }

            boolean allApkSuccessfullyInstalled = true;
            try {
                installApkFiles(pack, container);
            } catch (PackageAPKException ex) {
                allApkSuccessfullyInstalled = false;

                getLogger().error("[pack][PackageInstaller][doInstallation] Exception", ex);
                // A failed APK is also reported to DS by name, in addition to the FILE_FAILED
                // status returned below.
                reportFailedApkToDs(pack, ex);
            }

            // Files are copied only when every APK installed; a copy failure then also blocks the
            // scripts by clearing the same flag.
            if (allApkSuccessfullyInstalled) {
                allApkSuccessfullyInstalled = installOtherFiles(pack);
                if (!allApkSuccessfullyInstalled) {
                    getLogger().error("[pack][PackageInstaller][doInstallation] Failed to install files from package");
                }
            }

            if (allApkSuccessfullyInstalled) {
                status = executeScripts(pack);
                if (status != InstallationStatus.OK) {
                    getLogger().error("[pack][PackageInstaller][doInstallation] Failed to execute scripts");
                }
            }

            // When the APK or file stage failed, FILE_FAILED replaces the status, which would
            // otherwise still be OK from the pre-install step.
            status = allApkSuccessfullyInstalled ? status : InstallationStatus.FILE_FAILED;
        } catch (IOException e) {
            status = InstallationStatus.FILE_FAILED;
            getLogger().error("[pack]Installation failed with I/O error", e);
        } catch (PackageException e) {
            status = InstallationStatus.INVALID_PACKAGE;
            getLogger().error("[pack]Installation failed with Package error", e);
        } catch (Exception e) {
            getLogger().error("[pack]Installation failed with error", e);
            status = InstallationStatus.FILE_FAILED;
        } finally {
            // Runs on every exit, including the early return above, so each extraction folder gets
            // its cleanup schedule.
            schedulePackageCleanup(outpath);
            pack.end(); //close the file
        }

        return status;
    }


    // schedules a delayed cleanup of the temporary package folder
    private void schedulePackageCleanup(String tempPackagePath) {
        // Example: at current time T the window runs from T+3,600,000 to T+7,200,000 with a
        // 3,600,000 period, so it fires once, at T+3,600,000.
        long batchStartTime = timeService.getCurrentTime() + ONE_HOUR;

        //we want this batch to run only once: a schedule runs again only while a whole period is left before its end
        long batchEndTime = batchStartTime + ONE_HOUR;

        // Joining the cleanup action with the folder path gives each extraction folder a distinct
        // schedule id.
        String scheduleId = PackageInstallerService.ACTION_CLEANUP_AFTER + tempPackagePath;
        IntervalSchedule schedule = new IntervalSchedule(scheduleId, batchStartTime, batchEndTime, ONE_HOUR, false);
        // Only the schedule is registered here; the listener receives the folder path, and
        // deletion happens when the schedule fires.
        scheduler.addAsync(schedule, new PackageCleanupListener(getContext(), tempPackagePath));
    }

    /**
     * Opening the package can throw PackageException or IOException, which doExecute maps to
     * INVALID_PACKAGE and FILE_FAILED.
     */
    protected PcgFile loadPackage(String packageFileName) throws PackageException, IOException {
        return new PcgFile(packageFileName, getEnvironment(), getLogger(), getMacroReplacer());
    }

    /**
     * Check availability of space and P/OS
     *
     * @return Installation status
     */
    protected InstallationStatus verifyPackage(PcgFile pack) {
        // Check OS and Platform
        try {
            // The OS/platform check runs first, so an incompatible package is reported as
            // INCOMPATIBILITY even when storage is also short.
            pack.getDirectory().checkPackageOSVersion();
        } catch (PackageException e) {
            getLogger().error("[pack]Installation failed with Invalid OS or plaform", e);
            return InstallationStatus.INCOMPATIBILITY;
        }

        // Check available memory
        try {
            // Both a false result and an IOException from the memory check count as FILE_FAILED.
            if (!pack.getDirectory().checkAvailableMemory()) {
                getLogger().error("[pack]Installation failed, not enough storage");
                return InstallationStatus.FILE_FAILED;
            }
        } catch (IOException e) {
            getLogger().error("[pack]Installation failed, not enough storage", e);
            return InstallationStatus.FILE_FAILED;
        }

        return InstallationStatus.OK;
    }

    /**
     * Each dependency must be stored under its exact name, package-info version and package
     * version. Its DS status must also equal the OK protocol code, and the first miss returns
     * false. A descriptor with no dependencies passes.
     */
    private boolean checkDependencies(PackageDescriptor descriptor) {

        for (PackageDependency packageDependency : descriptor.getDependencies()) {
            Optional<PackageDescriptor> pack = getPackageDescriptorStorage().findByNameAndVersion(packageDependency.getPackageName(),
                    packageDependency.getPackageInfoVersion(), packageDependency.getPackageVersion()
            );

            if (!pack.isPresent()) {
                return false;
            }

            if (pack.get().getDsStatus() != InstallationStatus.OK.getProtocolErrorCode()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the last path segment of the package file goes into the message; for example, a package
     * at /sdcard/pkg/a.pcg is named a.pcg. The message is sent asynchronously as a device error.
     */
    private void reportFailedApkToDs(PcgFile pack, PackageAPKException ex) {
        File packageFile = new File(pack.getFileName());
        String failedToInstallAPK = getContext().getString(
                R.string.failed_to_install_apk, ex.getApkPackageName(), packageFile.getName());
        getMessageBus().sendMessageAsync(DsMessage.make(failedToInstallAPK, McEvent.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * Runs the main script, then the user scripts in list order, then the post-install script,
     * skipping any that is absent and stopping at the first non-OK status. The post-install
     * script's status is returned as it is.
     */
    private InstallationStatus executeScripts(PcgFile pack) {
        InstallationStatus status = InstallationStatus.OK;

        String mainScript = pack.getMainScriptFileName();
        if (mainScript != null) {
            status = handleScriptFile(mainScript);
            if (status != InstallationStatus.OK) {
                return status;
            }
        }

        List<Chunk> scripts = pack.getUserScripts();
        for (Chunk script : scripts) {
            status = handleScriptFile(script.getUnpackedPath());
            if (status != InstallationStatus.OK) {
                return status;
            }
        }

        String postInstall = pack.getPostinstallScriptFileName();
        if (postInstall != null) {
            status = handleScriptFile(postInstall);
        }

        return status;
    }

    /**
     * A StorageRuntimeException from saving the status is only logged; the DS report,
     * markAsProcessed and the final update still run. The final update is outside the try, so a
     * storage failure there propagates to the caller.
     */
    protected void finalizeInstallation(PackageDescriptor desc, InstallationStatus status) {
        try {
            desc.setDsStatus(status.getProtocolErrorCode());
            getPackageDescriptorStorage().saveOrUpdate(desc);
        } catch (StorageRuntimeException se) {
            getLogger().error("[pack][PackageInstaller][finalizeInstallation] Problems with package descriptor", se);
        }

        reportPackagesStatusToDs(desc);

        desc.markAsProcessed();
        getPackageDescriptorStorage().update(desc);
    }

    /**
     * Marks the descriptor downloaded with DEFFERED status and stores it before touching the
     * scheduler. Removing the schedule id first replaces any existing registration instead of
     * adding a second one.
     */
    private void schedulePackage(@NotNull PackageDescriptor packageDescriptor) {
        PackageInstallSchedule installSchedule = packageDescriptor.getInstallSchedule();
        getLogger().debug("[pack][DefaultSotiPackageProcessor][schedulePackage] package [%s] scheduled to [%s]",
                packageDescriptor.getName(), new Date(installSchedule.getNextTime(System.currentTimeMillis()))
        );
        packageDescriptor.markAsDownloaded();
        packageDescriptor.setDsStatus(InstallationStatus.DEFFERED.getProtocolErrorCode());
        getPackageDescriptorStorage().update(packageDescriptor);
        scheduler.remove(installSchedule.getId());
        scheduler.addAsync(installSchedule, new PackageInstallScheduleListener(getContext()));
    }

    /**
     * Copies each chunk in the directory's file list to its destination path. It stops at the
     * first failed copy and returns false, leaving later chunks uncopied. An empty list returns
     * true.
     */
    private boolean installOtherFiles(PcgFile pack) {
        boolean result = true;

        List<Chunk> files = pack.getDirectory().getFiles();
        for (Chunk chunk : files) {
            File currentFile = new File(chunk.getDestinationName());
            boolean doCopy = true;
            // a missing file is always copied, an existing one only if the chunk flags allow it
            if (currentFile.exists()) {
                // True when the destination is older than the package file; for example, a
                // destination modified at 1000 ms and a package at 2000 ms counts as modified.
                boolean isModified = (currentFile.lastModified() < new File(pack.getFileName()).lastModified());
                // Flag 1 forces the copy; flag 32 copies only when the destination is older than
                // the package; with neither flag an existing file is kept.
                doCopy = chunk.isFlagSet(1) || (chunk.isFlagSet(32) && isModified);
            }

            if (doCopy) {
                result = copyFile(chunk.getUnpackedPath(), currentFile.getPath());
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Turns an IOException into a journal error naming the source and a false result, so
     * installOtherFiles can stop without an exception.
     */
    private boolean copyFile(String source, String destination) {
        boolean result = true;
        try {
            getFileSystem().copyFile(source, destination);
        } catch (IOException e) {
            getJournal().errorEvent(getContext().getString(R.string.str_error_file_io, source));
            result = false;
        }
        return result;
    }

    /**
     * Installs APKs in directory order; the first PackageAPKException leaves the rest uninstalled
     * and propagates to doInstallation.
     */
    private void installApkFiles(PcgFile pack, Container container) throws PackageException {

        List<Chunk> apks = pack.getDirectory().getApkFiles();

        // Install applications
        for (Chunk apk : apks) {
            installApplication(container, apk);
        }
    }

    /**
     * Grants the file rights to each unpacked APK and read access to its folder and that folder's
     * parent. For example, /data/tmp/pkg/a.apk gives read access to /data/tmp/pkg and /data/tmp.
     */
    private void grantPermission(PcgFile pack) throws IOException {
        List<Chunk> list = pack.getDirectory().getApkFiles();
        for (Chunk aList : list) {
            getLogger().info("[pack]Chunk Path:[%s]", aList);

            File file = new File(aList.getUnpackedPath());
            getFileSystem().grantPermissions(file, FileRight.RWXU_RWXG_RXO);

            // grant read access to the directory holding the file
            File parentDir = file.getParentFile();
            if (parentDir != null) {
                getFileSystem().grantReadAccess(parentDir.getAbsolutePath());

                // and to the directory above it
                parentDir = parentDir.getParentFile();
                if (parentDir != null) {
                    getFileSystem().grantReadAccess(parentDir.getAbsolutePath());
                }
            }
        }
    }

}
