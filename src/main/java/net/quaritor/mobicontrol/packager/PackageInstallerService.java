/*
 * Dispatches intents by action: install, manual install, uninstall, install scheduled packages, or
 * delete a temporary folder. As an IntentService it handles intents one at a time on a worker
 * thread. The normal install path stores the incoming descriptor as downloaded and then runs the
 * injected installer over all pending packages. The scheduled path runs the installer over the
 * downloaded packages, and the cleanup action names its folder in CLEANUP_FOLDER_PARAM.
 */
package net.quaritor.mobicontrol.packager;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * Service handling package installation, uninstallation and cleanup requests
 */
public class PackageInstallerService extends IntentService {
    public static final String ACTION_INSTALL = "net.quaritor.mobicontrol.android.INSTALL";
    public static final String ACTION_MANUAL_INSTALL = "net.quaritor.mobicontrol.android.MANUAL_INSTALL";
    public static final String ACTION_UNINSTALL = "net.quaritor.mobicontrol.android.UNINSTALL";
    public static final String ACTION_INSTALL_ON_SCHEDULE = "net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE";
    /**
     * Also used by PackageInstaller as the prefix of cleanup schedule ids.
     */
    public static final String ACTION_CLEANUP_AFTER = "net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES";
    public static final String CLEANUP_FOLDER_PARAM = "param";
    public static final String EXTRA_PACKAGE_DESCRIPTOR = "package_descriptor";
    @Inject
    @Installer
    private InstallationAction installer;
    @Inject
    @Uninstaller
    private InstallationAction uninstaller;
    @Inject
    private ManualPackageInstaller manualInstaller;
    @Inject
    private PackageDescriptorStorage packageDescriptorStorage;
    @Inject
    private Logger logger;

    public PackageInstallerService() {
        super(PackageInstallerService.class.getSimpleName());
        // Dependencies come from the application injector in the constructor, because the platform
        // creates the service instance itself; the fields are set before any intent is handled.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions not matched below are ignored without logging.
        String action = intent.getAction();
        if (ACTION_INSTALL.equals(action)) {
            PackageDescriptor packageDescriptor = intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR);
            startInstallation(packageDescriptor);
        } else if (ACTION_UNINSTALL.equals(action)) {
            PackageDescriptor packageDescriptor = intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR);
            startUninstallation(packageDescriptor);
        } else if (ACTION_MANUAL_INSTALL.equals(action)) {
            PackageDescriptor packageDescriptor = intent.getParcelableExtra(EXTRA_PACKAGE_DESCRIPTOR);
            startManualInstallation(packageDescriptor);
        } else if (ACTION_INSTALL_ON_SCHEDULE.equals(action)) {
            installScheduledPackages();
        } else if (ACTION_CLEANUP_AFTER.equals(action)) {
            String folder = intent.getStringExtra(CLEANUP_FOLDER_PARAM);
            logger.info("[pack][PackageInstallService] cleanup started for [%s]", folder);
            // A missing or empty folder extra is still logged but then skipped, so nothing is
            // deleted.
            if (!TextUtils.isEmpty(folder)) {
                FileUtils.deleteFileOrFolder(folder);
            }
        }
    }

    private void installScheduledPackages() {
        List<PackageDescriptor> packages = packageDescriptorStorage.getDownloadedPackages();
        logger.debug("[pack][PackageInstallService] process onSchedule [%s]", packages.size());
        installPending(packages);
    }

    private void startManualInstallation(PackageDescriptor packageDescriptor) {
        // Manual install and uninstall requests handle only the descriptor carried by the intent,
        // without touching the pending list.
        manualInstaller.execute(packageDescriptor, packageDescriptor.getPackageLocation());
    }

    private void startInstallation(PackageDescriptor descriptor) {
        descriptor.setContentDownloaded(true);
        packageDescriptorStorage.saveOrUpdate(descriptor);
        // The descriptor was just stored as downloaded, so the pending packages include it.
        installPending(packageDescriptorStorage.getPendingPackages());
    }

    private void startUninstallation(PackageDescriptor descriptor) {
        uninstaller.execute(descriptor, descriptor.getPackageLocation());
    }

    /**
     * Each descriptor is marked to be installed just before the installer runs, and packages are
     * processed one after another in iteration order.
     */
    private void installPending(Iterable<PackageDescriptor> installablePackages) {
        for (PackageDescriptor packageDescriptor : installablePackages) {
            logger.debug("[pack][PackageInstallService][installPending] process package [%s] status[%d], action [%s]",
                    packageDescriptor.getName(), packageDescriptor.getDsStatus(), packageDescriptor.getAction().getCommand()
            );
            packageDescriptor.markToBeInstalled();
            installer.execute(packageDescriptor, packageDescriptor.getPackageLocation());
        }
    }
}
