/*
 * Keeps one in-memory flag saying whether the app currently holds device admin rights, and gates
 * admin-only work on that flag. The flag is read once from DeviceAdministrationManager at
 * construction. After that it changes only through activateAdmin and deactivateAdmin, which
 * DeviceAdmin calls from its enabled and disabled callbacks. Every method is synchronized on this
 * instance, so execute holds the lock while an action runs, and a concurrent activate or
 * deactivate waits until that action returns.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for keeping track of application's device admin status and provides API for executing admin actions
 */
public class AdminContext {

    private final Logger logger;

    /**
     * Guarded by the instance lock. It is never re-read from the system after construction, so
     * only the two mutator methods below change it.
     */
    private boolean isAdminActive;

    /**
     * @param logger                     Instance of {@link Logger}
     * @param deviceAdministrationManager Instance of {@link DeviceAdministrationManager}. Used to determine the initial admin status.
     */
    @Inject
    public AdminContext(@NotNull final Logger logger, @NotNull final DeviceAdministrationManager deviceAdministrationManager) {
        this.logger = logger;
        // One-time read. A later change in the system's admin state reaches this object only when
        // DeviceAdmin calls activateAdmin or deactivateAdmin.
        this.isAdminActive = deviceAdministrationManager.isAdminActive();
    }

    /**
     * Executes particular action depending on admin status.
     * If application in active admin, {@link AdminRunnableWithResult#run} method will be invoked.
     * If admin is disabled default value ({@link AdminRunnableWithResult#getDefault()} will be returned.
     *
     * @param adminAction Instance of {@link AdminRunnableWithResult}
     * @return result of action execution or default value in case admin is disabled
     * @throws T if agent failed to execute action for some reason
     */
    public synchronized <V, T extends Throwable> V execute(final AdminRunnableWithResult<V, T> adminAction) throws T {
        final V result;
        // The check and the run happen under the same lock, so the status cannot flip between
        // deciding and executing. Exceptions of type T from run propagate unchanged, and the
        // disabled branch never throws.
        if (this.isAdminActive) {
            result = adminAction.run();
        } else {
            this.logger.warn("Execution of admin action '" + adminAction.describe() + "' " +
                    "requested with disabled admin. Falling back to default values.");
            result = adminAction.getDefault();
        }

        return result;
    }

    /**
     * Indicates if application has device admin privileges.
     *
     * @return true if application has admin privileges, false - otherwise
     */
    public synchronized boolean isAdminActive() {
        return this.isAdminActive;
    }

    /**
     * Marks application as device admin.
     * After this call {@link AdminContext#isAdminActive} will return true.
     */
    public synchronized void activateAdmin() {
        this.logger.info(AdminContext.class + " activated.");
        this.isAdminActive = true;
    }

    /**
     * Marks application as non-device admin.
     * After this call {@link AdminContext#isAdminActive} will return false.
     */
    public synchronized void deactivateAdmin() {
        this.logger.info(AdminContext.class + " deactivated.");
        this.isAdminActive = false;
    }
}
