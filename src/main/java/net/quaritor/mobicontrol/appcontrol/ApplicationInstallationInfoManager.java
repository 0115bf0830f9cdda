package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Keeps the list of applications installed by the agent (managed applications).
 */
public interface ApplicationInstallationInfoManager {
    boolean isApplicationInstalled(String packageName);

    List<String> getManagedInstalledList();

    void addToManagedInstalledList(String packageName);

    void removeFromManagedInstalledList(String packageName);

    void commitManagedInstalledList();
}
