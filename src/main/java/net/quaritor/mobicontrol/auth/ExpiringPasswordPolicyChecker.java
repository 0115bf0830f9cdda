/*
 * Warns about a password that will expire soon. It follows the same pattern as the expired check,
 * but uses status 1, the PASSWORD_EXPIRING type and its own scheduler. isPolicyAccepted asks the
 * expiration manager whether the password expires within the scheduler's warning window. When it
 * does not, any PASSWORD_EXPIRING pending actions are deleted and true is returned. getScheduler
 * binds the scheduler to this checker before returning it.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

import org.jetbrains.annotations.NotNull;

public class ExpiringPasswordPolicyChecker extends BasePasswordPolicyChecker {
    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    private final PendingActionManager pendingActionManager;

    /**
     * This scheduler both schedules the checks and supplies the number of warning days used by
     * isPolicyAccepted.
     */
    private final ExpiringPasswordPolicyScheduler scheduler;

    @Inject
    public ExpiringPasswordPolicyChecker(@NotNull final AdminContext adminContext,
                                         @NotNull final PasswordExpirationManager passwordExpirationManager,
                                         @NotNull final Logger logger,
                                         @NotNull final ModalActivityManager modalActivityManager,
                                         @NotNull final PendingActionManager pendingActionManager,
                                         @NotNull final ExpiringPasswordPolicyScheduler scheduler) {
        super(logger, modalActivityManager, pendingActionManager);
        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.scheduler = scheduler;
    }

    @Override
    protected int getPasswordStatus() {
        return 1;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRING;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // The binding is redone on every request, not once at construction.
        scheduler.init(this);
        return scheduler;
    }

    @Override
    public void addPendingAction(final Context context) {
        // Adds nothing to the inherited behaviour. The action type, status and message come from
        // this class's overrides.
        super.addPendingAction(context);
    }

    @Override
    public boolean isPolicyAccepted() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(
                true, "ExpiringPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                // The warning window is read on every check, so a change to it takes effect at the
                // next check.
                final boolean expiringFlag =
                        passwordExpirationManager.isPasswordExpiring(scheduler.getNumberOfDaysToStartWarningBeforeExpiration());
                ExpiringPasswordPolicyChecker.this.getLogger().debug("[ExpiringPasswordPolicyChecker][isPolicyAccepted] isPasswordExpiring?: %s", expiringFlag);

                // Once the password is outside the warning window, leftover warnings are removed.
                // When it is inside the window, existing actions stay untouched.
                if (!expiringFlag) {
                    pendingActionManager.deleteByType(PendingActionType.PASSWORD_EXPIRING);
                }

                // Accepted means the password is not about to expire within the window.
                return (!expiringFlag);
            }
        });
    }

    @Override
    public String getAction() {
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRING";
    }

    @Override
    public int getMessage() {
        return R.string.str_server_err_pass_expiring;
    }
}
