package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policy.ModalPolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for password policy checkers that add a pending action
 * when the password policy is not accepted.
 */
public abstract class BasePasswordPolicyChecker extends ModalPolicyChecker {
    private final PendingActionManager pendingActionManager;

    @Inject
    public BasePasswordPolicyChecker(@NotNull final Logger logger,
                                     @NotNull final ModalActivityManager modalActivityManager,
                                     @NotNull final PendingActionManager pendingActionManager) {
        super(modalActivityManager, logger);
        this.pendingActionManager = pendingActionManager;
    }

    /**
     * Returns the string resource id of the related pending message.
     *
     * @return message resource id
     */
    public abstract int getMessage();

    /**
     * Returns the related Intent action.
     *
     * @return action
     */
    public abstract String getAction();

    /**
     * Returns the scheduler used for scheduling policy checks.
     *
     * @return {@link PolicyScheduler}
     */
    public abstract PolicyScheduler getScheduler();

    protected abstract int getPasswordStatus();

    protected abstract PendingActionType getPendingActionType();

    /**
     * Subclasses supply the status stored under "password_status": 1 for an expiring password and
     * 2 for an expired one.
     */
    private Bundle createMessage() {
        final Bundle extraData = new Bundle();
        extraData.putInt("password_status", getPasswordStatus());
        return extraData;
    }

    /**
     * Each call builds a new pending action. The title is the shared password-policy string, the
     * body comes from getMessage(), and the status bundle goes with it.
     */
    @Override
    public void addPendingAction(final Context context) {
        final Bundle message = createMessage();
        final PendingAction pendingAction =
                new PendingAction(getPendingActionType(),
                                 context.getString(R.string.str_pending_password_policy),
                                 context.getString(getMessage()),
                                 message);

        pendingActionManager.add(pendingAction);
    }

    @Override
    public abstract boolean isPolicyAccepted();
}
