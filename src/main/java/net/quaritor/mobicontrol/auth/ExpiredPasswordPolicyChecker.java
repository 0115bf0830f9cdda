/*
 * Checks whether the device password has expired, for the modal policy framework. isPolicyAccepted
 * runs the check inside the admin context and returns true when the password has not expired. In
 * that case it also deletes any existing PASSWORD_EXPIRED pending actions. When the policy is not
 * accepted, the inherited addPendingAction builds a PASSWORD_EXPIRED action with status 2 and the
 * expired-password message.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

import org.jetbrains.annotations.NotNull;

public class ExpiredPasswordPolicyChecker extends BasePasswordPolicyChecker {
    private final AdminContext adminContext;
    private final PasswordExpirationManager passwordExpirationManager;
    /**
     * Holds its own reference because the base class keeps its copy private.
     */
    private final PendingActionManager pendingActionManager;
    private final PolicyScheduler policyScheduler;

    @Inject
    public ExpiredPasswordPolicyChecker(@NotNull final AdminContext adminContext,
                                        @NotNull final PasswordExpirationManager passwordExpirationManager,
                                        @NotNull final Logger logger,
                                        @NotNull final ModalActivityManager modalActivityManager,
                                        @NotNull final PendingActionManager pendingActionManager,
                                        @Named("DefaultScheduler") @NotNull final PolicyScheduler policyScheduler) {
        super(logger, modalActivityManager, pendingActionManager);
        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.policyScheduler = policyScheduler;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // init is called again each time the scheduler is requested, binding the shared
        // "DefaultScheduler" to this checker.
        policyScheduler.init(this);
        return policyScheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // The base class puts this value in the pending action bundle under "password_status". The
        // expiring checker uses 1.
        return 2;
    }

    @Override
    protected PendingActionType getPendingActionType() {
        return PendingActionType.PASSWORD_EXPIRED;
    }


    @Override
    public boolean isPolicyAccepted() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(
                true, "ExpiredPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                final boolean expiredFlag = passwordExpirationManager.isPasswordExpired();
                ExpiredPasswordPolicyChecker.this.getLogger().debug("[ExpiredPasswordPolicyChecker][isPolicyAccepted] isPasswordExpired?: %s", expiredFlag);

                // Stale actions are cleared only when the check passes. When the password has
                // expired, existing actions stay and this method adds none.
                if (!expiredFlag) {
                    pendingActionManager.deleteByType(PendingActionType.PASSWORD_EXPIRED);
                }

                // Accepted means the password has not expired.
                return (!expiredFlag);
            }
        });
    }

    @Override
    public String getAction() {
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRED";
    }

    @Override
    public int getMessage() {
        return R.string.str_server_err_pass_expired;
    }
}
