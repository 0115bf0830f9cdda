/*
 * Manages package descriptors in storage and hands the actual install, uninstall, scheduling and
 * cleanup work to PackageInstallerService by starting it with an action-specific intent. The
 * public methods look the package up by name or check its file, then return 0 once the service has
 * been started or -1 when the package or file is missing. They do not wait for the service to
 * finish. processPackage stores incoming descriptors according to their action, and two message
 * bus subscriptions react to an agent wipe and to startup.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.annotation.Out;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

/**
 * Guice creates one instance per injector, so the subscribed methods and injected callers share
 * it.
 */
@Singleton
@Subscriber
public class DefaultSotiPackageProcessor implements SotiPackageProcessor {
    private final Context context;
    private final PackageDescriptorStorage packageDescriptorStorage;
    private final Logger logger;
    private final Environment environment;
    private final Scheduler scheduler;

    @Inject
    public DefaultSotiPackageProcessor(@NotNull final Context context,
                                       @NotNull final PackageDescriptorStorage packageDescriptorStorage,
                                       @NotNull final Logger logger,
                                       @NotNull final Environment environment,
                                       @NotNull final Scheduler scheduler) {
        this.context = context;
        this.packageDescriptorStorage = packageDescriptorStorage;
        this.logger = logger;
        this.environment = environment;
        this.scheduler = scheduler;
    }


    @Override
    public int install(@NotNull String packageName) {
        logger.debug("[pack][DefaultSotiPackageProcessor][install] - packageName: [%s]", packageName);

        // A name not found in storage returns -1 without starting the service.
        Optional<PackageDescriptor> packageDescriptorOptional = packageDescriptorStorage.findByName(packageName);

        if (!packageDescriptorOptional.isPresent()) {
            logger.error("[pack][DefaultSotiPackageProcessor][install] Package [%s] doesn't exists", packageName);
            return -1;
        }

        Intent installer = new Intent(context, PackageInstallerService.class);
        installer.setAction("net.quaritor.mobicontrol.android.INSTALL");
        // The whole stored descriptor travels in the intent extra, so PackageDescriptor has to be
        // a type putExtra accepts, and the service works from that copy.
        installer.putExtra("package_descriptor", packageDescriptorOptional.get());
        context.startService(installer);

        // 0 only means the service was asked to start.
        return 0;
    }

    @Override
    public int installManually(String pathToThePackage) throws MobiControlException {
        int result = 0;
        // The given path is resolved through Environment.getRealPath first, so both the existence
        // check and the new descriptor use the resolved path.
        File file = new File(environment.getRealPath(pathToThePackage));
        if (!file.exists()) {
            logger.error("[pack]file [%s] does not exists", file.getName());
            result = -1;
        } else {
            Intent installer = new Intent(context, PackageInstallerService.class);
            installer.setAction("net.quaritor.mobicontrol.android.MANUAL_INSTALL");
            installer.putExtra("package_descriptor", PackageDescriptor.fromFilePath(file.getPath()));
            context.startService(installer);
        }
        return result;
    }

    @Override
    public void processPackage(@Out @NotNull PackageDescriptor packageDescription) {
        logger.debug("[pack][DefaultSotiPackageProcessor][processPackage] - begin - packageDescription: %s", packageDescription);

        // Matching is by name only; when a stored record exists, its id and DS status are copied
        // onto the incoming descriptor, which the caller sees changed, and the save below carries
        // them.
        Optional<PackageDescriptor> persistentDescriptor = packageDescriptorStorage.findByName(packageDescription.getName());
        if (persistentDescriptor.isPresent()) {
            packageDescription.setId(persistentDescriptor.get().getId());
            packageDescription.setDsStatus(persistentDescriptor.get().getDsStatus());
        }

        final PackageAction packageAction = packageDescription.getAction();
        switch (packageAction) {
            case Downloaded:
                packageDescriptorStorage.saveOrUpdate(packageDescription);
                break;
            case PendingInstall:
                // A pending install is saved with its content marked as not downloaded.
                packageDescription.setContentDownloaded(false);
                packageDescriptorStorage.saveOrUpdate(packageDescription);
                break;
            case PendingUninstall:
                // Nothing is saved here; uninstallPackage looks the package up again by name and
                // updates storage itself.
                uninstallPackage(packageDescription.getName());
                break;
            default:
                // Any other action is only logged and the descriptor is not saved.
                logger.error("[DefaultSotiPackageProcessor][processPackage] DEFAULT case, no case found");
                break;
        }
        logger.debug("[pack][DefaultSotiPackageProcessor][processPackage] %s - end", packageDescription);
    }

    @Override
    public int uninstallPackage(@NotNull String packageName) {
        // Stays 0; the only other outcome is the early -1.
        int result = 0;

        Optional<PackageDescriptor> packageDescriptorOptional = packageDescriptorStorage.findByName(packageName);

        if (!packageDescriptorOptional.isPresent()) {
            logger.error("[pack][DefaultSotiPackageProcessor][processPackage] package [%s] could not be found", packageName);
            return -1;
        }

        final PackageDescriptor packageDescriptor = packageDescriptorOptional.get();
        // The scheduler entry with the descriptor's install schedule id is removed before the
        // descriptor is marked for uninstall.
        scheduler.remove(packageDescriptor.getInstallSchedule().getId());
        packageDescriptor.markToBeUninstalled();

        // The mark is saved to storage before the uninstall service is started.
        packageDescriptorStorage.update(packageDescriptor);

        startUninstalling(packageDescriptor);
        return result;
    }


    //region Subscribed methods

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipeInstalledPackages() {
        logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - begin");
        // Each installed package goes through uninstallPackage in turn; a -1 code is only logged
        // and the loop continues.
        final List<PackageDescriptor> packageDescriptorList = packageDescriptorStorage.findInstalled();
        logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - installed packages: %s", packageDescriptorList);
        for (final PackageDescriptor packageDescriptor: packageDescriptorList) {
            final int code = uninstallPackage(packageDescriptor.getName());
            logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - package: [%s] uninstalled with code %s.", packageDescriptor.getName(), code);
        }
        // Cleanup is requested after every uninstall request has been sent, not after the
        // uninstalls finish.
        cleanupCachedFiles();
        logger.debug("[pack][DefaultSotiPackageProcessor][wipeInstalledPackages] - end");
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onStartup() {
        logger.debug("[pack][DefaultSotiPackageProcessor][onStartup] - begin");
        // The service is first asked to reschedule installations, then to clean the temporary
        // folder.
        reschedulePackageInstallation();
        cleanupCachedFiles();
        logger.debug("[pack][DefaultSotiPackageProcessor][onStartup] - end");
    }
    //endregion


    private void reschedulePackageInstallation() {
        Intent installer = new Intent(context, PackageInstallerService.class);
        installer.setAction("net.quaritor.mobicontrol.android.ACTION_INSTALL_ON_SCHEDULE");
        context.startService(installer);
    }

    private void cleanupCachedFiles() {
        Intent cleanupFolderIntent = new Intent(context, PackageInstallerService.class);
        cleanupFolderIntent.setAction("net.quaritor.mobicontrol.android.ACTION_CLEANUP_TEMPORARY_FILES");
        // The temp folder path goes in the "param" extra so the service is told which folder to
        // clear.
        cleanupFolderIntent.putExtra("param", environment.getPackageTempFolder());
        context.startService(cleanupFolderIntent);
    }

    private void startUninstalling(PackageDescriptor packageDescription) {
        Intent unInstaller = new Intent(context, PackageInstallerService.class);
        unInstaller.setAction("net.quaritor.mobicontrol.android.UNINSTALL");
        unInstaller.putExtra("package_descriptor", packageDescription);
        context.startService(unInstaller);
    }

}
