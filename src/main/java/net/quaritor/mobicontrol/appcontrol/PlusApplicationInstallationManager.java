/*
 * Installs, updates and uninstalls packages through PackageManagerAdapter and turns its integer
 * result codes into booleans. Each method treats a negative code as failure and logs it. An
 * exception from the adapter is logged and leaves the preset negative code in place, so that case
 * also ends in false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PlusApplicationInstallationManager extends BaseApplicationInstallationManager {

    @NotNull
    private final PackageManagerAdapter packageManager;

    @Inject
    public PlusApplicationInstallationManager(@NotNull final Context context,
                                              @NotNull final PackageManagerAdapter packageManager,
                                              @NotNull final Logger logger) {
        super(context, logger);
        this.packageManager = packageManager;
    }

    @Override
    public boolean installApplication(final String packageFileName, final StorageType destination) {
        boolean result = true;
        // Preset to -2 so that a thrown exception is reported as failure: if the adapter throws,
        // code -2 is logged and false is returned.
        int error = -2;
        try {
            // External storage is the default. Only INTERNAL_MEMORY selects internal, so any other
            // value, including null, installs externally.
            InstallFlags flags = InstallFlags.INSTALL_EXTERNAL;
            if (destination == StorageType.INTERNAL_MEMORY) {
                flags = InstallFlags.INSTALL_INTERNAL;
            }

            error = packageManager.installApplication(packageFileName, flags);
        } catch (Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][installApplication] failed", e);
        }

        // Zero and positive codes count as success.
        if (error < 0) {
            getLogger().error("[PlusApplicationInstallationManager][installApplication] Failed with error code [%s]", error);
            result = false;
        }

        return result;
    }

    @Override
    public boolean updateApplication(final String packageFileName) {
        boolean result = true;
        int error = -2;
        try {
            // An update reuses the install call with the replace-existing flag and does not choose
            // a storage location.
            error = packageManager.installApplication(packageFileName, InstallFlags.INSTALL_REPLACE_EXISTING);
        } catch (final Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][updateApplication] failed", e);
        }

        if (error < 0) {
            getLogger().error("[PlusApplicationInstallationManager][updateApplication] Failed with error code [%s]", error);
            result = false;
        }

        return result;
    }

    @Override
    public boolean uninstallApplication(final String packageName) {
        boolean result = true;
        // Uninstall presets -1 rather than -2, so a thrown exception logs -1.
        int error = -1;
        try {
            error = packageManager.uninstallApplication(packageName);
        } catch (final Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][uninstallApplication] failed", e);
        }

        if (error < 0) {
            getLogger().error("[PlusApplicationInstallationManager][uninstallApplication] Failed with error code [%s]", error);
            result = false;
        }

        return result;
    }
}
