package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.os.Debug;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessDetailsInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessInfo;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Provides the basic support for managing Android processes.
 */
public class ProcessManager {
    private final ActivityManager activityManager;
    private final ApplicationRunManager applicationControlManager;
    private final ApplicationInfoManager applicationInfoManager;

    /**
     * Constructs the process manager instance.
     *
     * @param activityManager An activity manager to be used when managing processes.
     */
    @Inject
    public ProcessManager(ActivityManager activityManager, ApplicationRunManager applicationManager, ApplicationInfoManager applicationInfoManager) {
        // Fails fast at construction, so the methods below never check these fields for null.
        Assert.notNull(activityManager, "activityManager parameter can't be null.");
        Assert.notNull(applicationManager, "applicationManager parameter can't be null.");
        Assert.notNull(applicationInfoManager, "applicationInfoManager parameter can't be null.");
        this.activityManager = activityManager;
        this.applicationControlManager = applicationManager;
        this.applicationInfoManager = applicationInfoManager;
    }

    /**
     * Provides the list of all processes currently running within the system.
     *
     * @return A list of running Android processes.
     */
    public List<RunningProcessInfo> getRunningProcesses() {
        // One memory query per process, each for a single pid.
        List<RunningProcessInfo> resultList = new ArrayList<RunningProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            int[] p = {info.pid};
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(p);

            // A one-pid query returns a one-element array, so index 0 is that process.
            resultList.add(new RunningProcessInfo(info, memoryInfoArray[0]));
        }
        return resultList;
    }

    /**
     * Provides information on running process identified by id.
     *
     * @param id Process ID.
     * @return Detailed process information.
     */
    public RunningProcessDetailsInfo getRunningProcessDetails(int id) {
        // If no process has this pid, the package list stays unset. Memory and error state are
        // still read for the pid.
        RunningProcessDetailsInfo result = new RunningProcessDetailsInfo();
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo iter : list) {
            if (iter.pid == id) {
                result.setPackages(Optional.fromNullable(iter.pkgList));
                break;
            }
        }

        int[] p = {id};
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(p);
        // Each category sums private dirty, PSS and shared dirty pages, all in kB. For example
        // 1200 + 1500 + 300 gives 3000.
        result.setMemDalvik((memoryInfoArray[0].dalvikPrivateDirty) + (memoryInfoArray[0].dalvikPss) + (memoryInfoArray[0].dalvikSharedDirty));
        result.setMemNative((memoryInfoArray[0].nativePrivateDirty) + (memoryInfoArray[0].nativePss) + (memoryInfoArray[0].nativeSharedDirty));
        result.setMemOther((memoryInfoArray[0].otherPrivateDirty) + (memoryInfoArray[0].otherSharedDirty) + (memoryInfoArray[0].otherPss));

        List<ActivityManager.ProcessErrorStateInfo> errStateProcesses = activityManager.getProcessesInErrorState();
        // The error-state list can be null when no process is in error, so it is checked before
        // iterating. Only the first entry for the pid is used.
        if (errStateProcesses != null) {
            for (ActivityManager.ProcessErrorStateInfo iter : errStateProcesses) {
                if (iter.pid == id) {
                    result.setCondition(iter.condition);
                    result.setCauseComponentName(iter.processName);
                    result.setConditionMsg(iter.longMsg);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Provides the list of running application info.
     *
     * @return Detailed application information.
     * @throws ActivityManagerException
     */
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        // Delegates to the injected info manager; its exceptions pass through unchanged.
        return applicationInfoManager.getRunningApplications();
    }

    /**
     * Provides information on running application identified by package name.
     *
     * @param packageName Package name of the application
     * @return Detailed application information.
     */
    public RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException {
        return applicationInfoManager.getRunningApplicationDetails(packageName);
    }

    /**
     * Stops application.
     *
     * @param packageName Package name of the application to be stopped.
     * @return Is application stopped?
     */
    public boolean stopApplication(final String packageName) throws ActivityManagerException {
        return applicationControlManager.stopApplication(packageName);
    }

    /**
     * Forcefully stops a process.
     *
     * @param pid Process ID.
     */
    public void stopProcess(final int pid) {
        // The system only kills processes the caller may kill. Nothing here reports whether the
        // process actually died.
        android.os.Process.killProcess(pid);
    }
}
