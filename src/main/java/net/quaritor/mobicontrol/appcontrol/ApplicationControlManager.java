package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Allows or blocks the launch of applications.
 */
public interface ApplicationControlManager {
    boolean isApplicationLaunchEnabled(@NotNull String packageName);

    void enableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;

    void disableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;
}
