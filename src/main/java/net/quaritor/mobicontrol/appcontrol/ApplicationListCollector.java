package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Provides the list of applications installed on the device.
 */
public interface ApplicationListCollector {
    List<ApplicationInfo> getInstalledApplications() throws ApplicationListCollectorException;
}
