/*
 * Lockdown manager that leaves launchers alone (both launcher hooks are empty) and instead depends
 * on the default-home setting. When the pending action's message arrives it opens the confirmation
 * dialog as a modal activity, and it removes the GENERIC_LOCKDOWN pending action when the
 * default-home check passes on autolaunch resume or when lockdown finishes. Starting the kiosk
 * also fires the recent-history cleaning intent.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class GenericLockdownManager extends BaseLockdownManager {

    private final PendingActionManager pendingActionManager;
    private final ModalActivityManager modalActivityManager;
    private final Context context;

    @Inject
    public GenericLockdownManager(@NotNull final Context context,
                                  @NotNull final ApplicationControlManager applicationControlManager,
                                  @NotNull final LockdownStorage lockdownStorage,
                                  @NotNull final RecentHistoryCleaner recentHistoryCleaner,
                                  @NotNull final PackageManager packageManager,
                                  @NotNull final PendingActionManager pendingActionManager,
                                  @NotNull final ModalActivityManager modalActivityManager,
                                  @NotNull final NotificationLockService notificationLockService,
                                  @NotNull final Logger logger) {
        super(context, lockdownStorage, packageManager, recentHistoryCleaner, applicationControlManager, notificationLockService, logger);
        this.pendingActionManager = pendingActionManager;
        this.modalActivityManager = modalActivityManager;
        this.context = context;
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION", action = "apply"))
    public void receivePendingAction() {
        // NEW_TASK lets the activity start from a context that is not an activity; CLEAR_TOP
        // brings an instance already in the task to the front by closing activities above it
        // instead of stacking a second dialog.
        final Intent dialogIntent = new Intent(getContext(), GenericLockdownPendingActionActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        modalActivityManager.startModalActivity(getContext(), dialogIntent, true);
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.lockdown.autolaunch", action = "resume"))
    public void receive() {
        // On autolaunch resume the pending action is dropped only when the default-home check
        // passes; otherwise it stays so the user is asked again.
        if (isMobiControlDefaultHomeActivity()) {
            pendingActionManager.deleteByType(PendingActionType.GENERIC_LOCKDOWN);
        }
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.lockdown", action = "finish"))
    public void stopPendingAction() {
        // Triggered by the "finish" message the lockdown processor sends when lockdown state
        // becomes off; the prompt is cleared unconditionally.
        pendingActionManager.deleteByType(PendingActionType.GENERIC_LOCKDOWN);
    }

    @Override
    public void disableLaunchers() {
    }

    @Override
    public void enableLaunchers() {
    }

    @Override
    protected void clearHistoryAndStartKiosk() throws LockDownException {
        // The kiosk activity is started before the cleaning intent; a missing activity for either
        // is rethrown as LockDownException.
        final Intent intent = RecentHistoryCleaner.getCleaningIntent(context);
        try {
            startKioskActivity();
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new LockDownException(e);
        }
    }

}
