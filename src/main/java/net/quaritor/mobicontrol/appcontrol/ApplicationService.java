/*
 * Facade over ApplicationManager for the app inventory, foreground-activity checks, data wipes and
 * removal of managed info. Each method delegates exactly one call and rethrows any
 * RuntimeException as ApplicationServiceException with the original as cause. Callers therefore
 * handle a single declared exception type. Results, including booleans and lists, are returned as
 * the manager produced them.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ApplicationService {

    private final ApplicationManager applicationManager;

    @Inject
    public ApplicationService(final ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    public List<ApplicationInfo> getApplicationsInfo() throws ApplicationServiceException {
        try {
            return applicationManager.getApplicationsInfo();
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public List<String> getInstalledPrograms() throws ApplicationServiceException {
        try {
            return applicationManager.getInstalledPrograms();
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * Context and the activity descriptor list go to the manager unchanged; this method adds no
     * matching logic of its own.
     */
    public boolean anyForegroundActivities(Context context, List<String> activityDescrs) throws ApplicationServiceException {
        try {
            return applicationManager.anyForegroundActivities(context, activityDescrs);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * A false result from the manager is returned as-is rather than being turned into an
     * exception.
     */
    public boolean wipeApplicationData(final String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.wipeApplicationData(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public boolean removeManagedInfoForApplication(final String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.removeManagedInfoForApplication(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * A null from the manager is passed through, so callers must handle null separately from the
     * exception.
     */
    @Nullable
    public ApplicationInfo getApplicationInfo(String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.getApplicationInfo(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public boolean isApplicationRunning(String packageName) throws ApplicationServiceException {
        try {
            return applicationManager.isApplicationRunning(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }
}
