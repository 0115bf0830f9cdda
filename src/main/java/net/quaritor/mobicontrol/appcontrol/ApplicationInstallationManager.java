package net.quaritor.mobicontrol.appcontrol;

/**
 * Installs, updates and removes application packages.
 */
public interface ApplicationInstallationManager {
    boolean installApplication(String packageFileName, StorageType destination);

    boolean updateApplication(String packageFileName);

    boolean uninstallApplication(String packageName);

    boolean isApplicationInstalled(String packageName);
}
