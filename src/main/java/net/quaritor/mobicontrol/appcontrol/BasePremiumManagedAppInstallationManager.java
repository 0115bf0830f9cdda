/*
 * Implements install, update and uninstall on top of the vendor hooks, registering completion
 * monitoring before each vendor call. An install is rejected with a logged error and a device
 * message when external storage is requested but not supported. For installs and updates, the
 * package name is read from the package file first; if it cannot be read, the operation returns
 * false without monitoring or calling the vendor. An uninstall first asks the lock manager to
 * allow removal of the package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.text.TextUtils;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public abstract class BasePremiumManagedAppInstallationManager extends BaseManagedApplicationInstallationManager {

    protected BasePremiumManagedAppInstallationManager(@NotNull final Context context,
            @NotNull final ApplicationInstallationInfoManager installationInfoManager,
            @NotNull final ApplicationLockManager applicationLockManager,
            @NotNull final PackageFileHelper packageFileHelper,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger) {

        super(context, installationInfoManager, applicationLockManager, packageFileHelper, messageBus, logger);
    }

    @Override
    public boolean installApplication(String file, StorageType destination) {
        boolean result = false;
        // With an SD card destination and no SD support, the method reports the error to the
        // device through the message bus and returns false. No monitor is registered.
        if (destination.isSdCard() && !isSupportedSDCardInstallation()) {
            getLogger().error("[%s][installApplication] Package installation for '%s' on external storage is not supported", getTag(), file);
            getMessageBus().sendMessageAsync(
                    DsMessage.make(getContext().getString(R.string.str_install_error_not_supported_external, file), McEvent.DEVICE_ERROR));
        } else {
            result = handlePackageInstallInternal(file, destination.isSdCard());
        }
        
        return result;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        return handlePackageUninstallInternal(packageName);
    }

    @Override
    public boolean updateApplication(String unpackedPath) {
        return handlePackageUpdateInternal(unpackedPath);
    }


    /*******************************************
     * Private internal methods
     *******************************************/
    private boolean handlePackageInstallInternal(final String packageFileName, final boolean installOnSDCard) {
        boolean result = false;

        // A null or empty name means the file could not be parsed. No receiver is registered and
        // false is returned.
        final String packageName = getPackageFileHelper().readPackageName(packageFileName);
        if (TextUtils.isEmpty(packageName)) {
            getLogger().error("[%s][handlePackageInstallInternal] Failed parsing package name from '%s'", getTag(), packageFileName);
        } else {
            // set callback to monitor package installation
            installPackageAddedCompletionCallback(packageName);
            result = doVendorPackageInstall(packageFileName, installOnSDCard);
        }
        return result;
    }

    private boolean handlePackageUpdateInternal(final String packageFileName) {
        boolean result = false;

        final String packageName = getPackageFileHelper().readPackageName(packageFileName);
        if (TextUtils.isEmpty(packageName)) {
            getLogger().error("[%s][handlePackageUpdateInternal] Failed parsing package name from '%s'", getTag(), packageFileName);
        } else {
            // set callback to monitor package update
            installPackageReplacedCompletionCallback(packageName);
            result = doVendorPackageUpdate(packageFileName);
        }
        return result;
    }

    private boolean handlePackageUninstallInternal(final String packageName) {
        // The receiver is registered before the uninstall starts so that the REMOVED broadcast is
        // caught. No package-name check happens here.
        installPackageRemovedCompletionCallback(packageName);

        // Called before the vendor uninstall. It is not undone here if doVendorPackageUninstall
        // returns false.
        getApplicationLockManager().enableApplicationUninstallation(packageName);
        
        return doVendorPackageUninstall(packageName);
    }
}
