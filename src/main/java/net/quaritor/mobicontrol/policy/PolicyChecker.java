package net.quaritor.mobicontrol.policy;

import android.content.Context;

/**
 * Checks on an alarm whether a policy is accepted, and asks the user to act when it is not.
 */
public interface PolicyChecker {
    /**
     * The broadcast action of this checker's alarm.
     */
    String getAction();

    PolicyScheduler getScheduler();

    boolean isPolicyAccepted();

    boolean isUserActionPending();

    void addPendingAction(Context context) throws PolicyCheckerException;
}
