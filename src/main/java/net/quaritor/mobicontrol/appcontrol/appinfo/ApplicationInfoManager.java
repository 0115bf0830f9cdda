package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Reports the running applications and their resource usage.
 */
public interface ApplicationInfoManager {
    List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException;

    RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException;
}
