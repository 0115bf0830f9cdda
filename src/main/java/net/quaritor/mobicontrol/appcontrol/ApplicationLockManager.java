package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Allows or blocks the installation and removal of a package.
 */
public interface ApplicationLockManager {
    void enableApplicationInstallation(@NotNull String packageName);

    void disableApplicationInstallation(@NotNull String packageName);

    void enableApplicationUninstallation(@NotNull String packageName);

    void disableApplicationUninstallation(@NotNull String packageName);
}
