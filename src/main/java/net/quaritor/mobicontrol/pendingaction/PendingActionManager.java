package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps PendingActionStorage and keeps the status-bar notification and pending list in step. Every
 * delete ends in refreshNotificationStatus, and every new add ends in PENDING_ACTION_ADDED.
 */
public class PendingActionManager {

    /**
     * A fixed id, so each publish replaces the single pending-actions notification and cancel
     * removes it.
     */
    private static final int PENDING_ACTION_NOTIFICATION_ID = 412304792;

    /**
     * Foreground components in ComponentName.toString() form, covering lock-screen, credential and
     * encryption settings. While any of them is in front, the pending action activity is not
     * launched over it.
     */
    private static final List<String> SYSTEM_ACTIVITY_DESCRIPTORS = new LinkedList<String>(Arrays.asList(
        "ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}",
        "ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}",
        "ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}",
        "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}",
        "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}",
        "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}",
        "ComponentInfo{com.android.settings/com.android.settings.ConfirmLockPassword}",
        "ComponentInfo{com.android.facelock/com.android.facelock.FaceLockTutorial}",
        "ComponentInfo{com.android.facelock/com.android.facelock.SetupFaceLock}",
        "ComponentInfo{com.android.settings/com.android.settings.CryptKeeper}",
        "ComponentInfo{com.android.settings/com.android.settings.Settings$CryptKeeperSettingsActivity}"
    ));

    private final AdminModeDirector adminModeDirector;
    private final Context context;
    private final Logger logger;
    private final MessageBus messageBus;
    private final PendingActionStorage pendingActionStorage;
    private final AgentManager agentManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final NotificationMessageManager notificationMessageManager;
    private final ApplicationService applicationService;

    @Inject
    public PendingActionManager(@NotNull Context context,
                                @NotNull Logger logger,
                                @NotNull PendingActionStorage pendingActionStorage,
                                @NotNull MessageBus messageBus,
                                @NotNull AdminModeDirector adminModeDirector,
                                @NotNull AgentManager agentManager,
                                @NotNull DeviceAdministrationManager deviceAdministrationManager,
                                @NotNull NotificationMessageManager notificationMessageManager,
                                @NotNull ApplicationService applicationService) {
        this.adminModeDirector = adminModeDirector;
        this.context = context;
        this.logger = logger;
        this.messageBus = messageBus;
        this.pendingActionStorage = pendingActionStorage;
        this.agentManager = agentManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.notificationMessageManager = notificationMessageManager;
        this.applicationService = applicationService;
    }

    /**
     * Adds pending action to storage if it does not exist
     *
     * @param pendingAction
     */
    public void add(PendingAction pendingAction) {
        logger.debug("[PendingActionManager][add] - begin - pendingAction: %s", pendingAction);
        // Duplicates are matched on description alone, not id or type. A repeat only refreshes the
        // notification, as a quiet refresh. A new action instead relies on PENDING_ACTION_ADDED
        // listeners, which refresh with sound.
        if (contains(pendingAction.getDescription())) {
            logger.warn("[PendingActionManager][add] - pending action %s already exists", pendingAction);
            refreshNotificationStatus();
        } else {
            logger.debug("[PendingActionManager][add] - storing pending action: %s", pendingAction);
            pendingActionStorage.store(pendingAction);
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED");
        }
        logger.debug("[PendingActionManager][add] - end");
    }

    /**
     * Deletes the {@code PendingAction}. If no pending action exists - do nothing.
     *
     * @param pendingAction pending action to remove
     */
    public void delete(PendingAction pendingAction) {
        logger.debug("[PendingActionManager][delete] - begin - pendingAction: %s", pendingAction);
        pendingActionStorage.delete(pendingAction);
        refreshNotificationStatus();
        logger.debug("[PendingActionManager][delete] - end");
    }

    /**
     * Deletes all the {@link PendingAction}. If no pending actions of a given type exist - do nothing.
     *
     * @param type the type of the pending actions you want to remove
     */
    public void deleteByType(@NotNull PendingActionType type) {
        logger.debug("[PendingActionManager][deleteByType] - begin - type: %s", type);
        pendingActionStorage.deleteByType(type);
        refreshNotificationStatus();
        logger.debug("[PendingActionManager][deleteByType] - end");
    }

    /**
     * Deletes all the {@link PendingAction}s that are currently in the storage
     */
    public void deleteAll() {
        logger.debug("[PendingActionManager][deleteAll] - begin");
        pendingActionStorage.deleteAll();
        refreshNotificationStatus();
        logger.debug("[PendingActionManager][deleteAll] - end");
    }

    /**
     * Deletes all the {@link PendingAction}s with such id. If no pending actions with such id exist - do nothing.
     *
     * @param id the id of the pending action you want to remove
     */
    public void deleteById(String id) {
        logger.debug("[PendingActionManager][delete] - begin - id: %s", id);
        pendingActionStorage.deleteById(id);
        refreshNotificationStatus();
        logger.debug("[PendingActionManager][delete] - end", id);
    }

    /**
     * Gets pending items from the storage.
     *
     * @return all pending items
     */
    public List<PendingAction> getPendingActions() {
        return pendingActionStorage.getAllActions();
    }

    /**
     * Gets pending items from the storage.
     *
     * @return pending items of {@code type}
     */
    public List<PendingAction> getPendingActionsByType(PendingActionType type) {
        return pendingActionStorage.getActionsByType(type);
    }

    /**
     * Checks if the pending items exist
     *
     * @return true if the items exist otherwise false
     */
    public boolean hasPendingActions() {
        return !pendingActionStorage.getAllActions().isEmpty();
    }

    /**
     * Checks if the pending items of {@code pendingActionType} exist
     *
     * @return true if the items exist otherwise false
     */
    public boolean hasPendingActionsByType(PendingActionType pendingActionType) {
        return !pendingActionStorage.getActionsByType(pendingActionType).isEmpty();
    }

    /**
     * Cancels or shows a status bar notification depending if pending
     * items exist.
     */
    public void refreshNotificationStatus(boolean isRefreshing) {
        logger.debug("[PendingActionManager][refreshNotificationStatus] - begin");

        // Whichever branch runs, the refresh broadcast below follows, so an open pending list
        // re-reads storage.
        if (getPendingActions().isEmpty()) {
            logger.debug("[PendingActionManager][refreshNotificationStatus] - no pending actions found - cleaning up.");
            cancelPendingActionNotification();
        } else {
            logger.debug("[PendingActionManager][refreshNotificationStatus] - pending actions found - showing messagebus.");
            showPendingActionNotification(isRefreshing);
        }
        logger.debug("[PendingActionManager][refreshNotificationStatus] - ");
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", "apply"));
        logger.debug("[PendingActionManager][refreshNotificationStatus] - end");
    }

    /**
     * Cancels or shows a status bar notification depending if pending
     * items exist with parameter isRefreshing true.
     */
    public void refreshNotificationStatus() {
        // Treated as a refresh, so sound and vibration happen only if every pending type opts in.
        refreshNotificationStatus(true);
    }

    /**
     * Shows the status bar notification
     */
    public void showPendingActionNotification(boolean refreshing) {
        // If admin mode is on and device admin is active, nothing is published. A PENDING_ACTION
        // message is sent instead, and any notification already showing stays up.
        if (isProceedUserAction()) {
            List<PendingAction> pendingActions = getPendingActions();
            // The plural form is picked by count, so 1 action and 3 actions can get different
            // wording.
            String notificationText = context.getResources().getQuantityString(net.quaritor.mobicontrol.common.R.plurals.actions_pending, pendingActions.size());
            NotificationMessage.Builder builder = NotificationMessage.builder()
                    .withId(PENDING_ACTION_NOTIFICATION_ID)
                    .withTitle(notificationText)
                    .withEmptyMessage()
                    .withIntent(new Intent(context, PendingActionActivity.class));

            // sound and vibrate for new actions, or on refresh when every action asks for it
            if (!refreshing || FIterable.of(pendingActions).all(shouldBuzz())) {
                builder.shouldSound();
                builder.shouldVibrate();
            }
            NotificationMessage notificationMessage = builder.build();
            notificationMessageManager.publish(notificationMessage);
        } else {
            messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
        }
    }

    private F<Boolean, PendingAction> shouldBuzz() {
        return new F<Boolean, PendingAction>() {
            @Override
            public Boolean f(final PendingAction pendingAction) {
                return pendingAction.getType().isBuzzOnRefresh();
            }
        };
    }

    /**
     * Cancels the status bar notification
     */
    public void cancelPendingActionNotification() {
        // Sends the same PENDING_ACTION message as the admin-mode branch of
        // showPendingActionNotification.
        notificationMessageManager.cancel(PENDING_ACTION_NOTIFICATION_ID);
        messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
    }

    /**
     * Checks if UI prompt or apply is required
     *
     * @return true if UI prompt or apply is needed
     */
    private boolean isUiPopupRequired() {
        // Any action whose type is immediate calls for the activity, not just the notification.
        return FIterable.of(getPendingActions()).any(testIsImmediate());
    }

    /**
     * Checks if exists actions that restrict the device operation
     * @return true if these actions exists
     */
    public boolean hasAnyRestrictiveActions(){
        return FIterable.of(getPendingActions()).any(testIsRestrictive());
    }

    private boolean isProceedUserAction(){
        // User-facing UI is suppressed only when admin mode and active device administration hold
        // together.
        return  !adminModeDirector.isAdminMode() || !deviceAdministrationManager.isAdminActive();
    }

    /**
     * Shows the pending action activity
     */
    public void showPendingActionActivity() {
        logger.debug("[PendingActionManager] showPendingActionActivity ");
        //only show if not in admin mode and no system settings activity is in front
        if (isProceedUserAction() && !isSystemActivityActive()) {
            Intent intent = new Intent(context, PendingActionActivity.class);
            // NEW_TASK is required when starting from a non-Activity context. CLEAR_TOP reuses an
            // instance already in the task instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the pending action activity
     */
    public void showPendingActionActivity(Activity activity) {
        logger.debug("[PendingActionManager] showPendingActionActivity ");
        //only show if not in admin mode and no system settings activity is in front
        if (isProceedUserAction() && !isSystemActivityActive()) {
            Intent intent = new Intent(context, PendingActionActivity.class);
            // Started from an Activity, so it joins the caller's task and NEW_TASK is not needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * This method checks what user interaction is required for current pending actions and shows respective messageboxes.
     */
    public void showActivityIfUiRequired() {
        // Reminders wait until agent configuration has arrived. With no pending actions, neither
        // the notification nor the activity is touched.
        if (!getPendingActions().isEmpty() && agentManager.isConfigReceived()) {
            logger.debug("Reminding user about pending policies.");
            // Cancelling first makes the reminder a newly posted notification rather than an
            // in-place update. Because refreshing is true, it buzzes only if every action's type
            // asks for it.
            cancelPendingActionNotification();
            showPendingActionNotification(true);

            if (isUiPopupRequired()) {
                showPendingActionActivity();
            }
        }
    }

    /**
     * Gets the first pending action marked as a {@link PendingActionType#isImmediateItem()}
     *
     * @return the immediate pending action
     */
    @NotNull
    public Optional<PendingAction> getFirstImmediateActionItem() {
        // Storage returns rows sorted by ascending priority, so the immediate item with the lowest
        // priority value wins.
        return FIterable.of(getPendingActions())
                .findFirst(testIsImmediateItem());
    }

    /**
     * Starts pending action via message bus.
     *
     * @param action pending action.
     */
    public void startPendingAction(PendingAction action) {
        // Only dispatches the stored message; the action stays in storage until deleted.
        messageBus.sendMessageSilently(action.getMessage());
    }

    /**
     * Checks if pending item exists
     *
     * @param description of the item.
     * @return true if the item with {@code description} exists.
     */
    private boolean contains(String description) {
        // Reads the whole table on each call. A null description throws NullPointerException at
        // equals.
        for (PendingAction pendingAction : getPendingActions()) {
            if (description.equals(pendingAction.getDescription())) {
                return true;
            }
        }
        return false;
    }

    private static Predicate<PendingAction> testIsImmediate() {
        return new Predicate<PendingAction>() {
            @Override
            public Boolean f(final PendingAction p) {
                return p.getType().isImmediate();
            }
        };
    }

    private static Predicate<PendingAction> testIsImmediateItem() {
        return new Predicate<PendingAction>() {
            @Override
            public Boolean f(final PendingAction p) {
                return p.getType().isImmediateItem();
            }
        };
    }

    private static Predicate<PendingAction> testIsRestrictive() {
        return new Predicate<PendingAction>() {
            @Override
            public Boolean f(final PendingAction p) {
                return p.getType().isRestrictive();
            }
        };
    }

    /**
     * Checks if system activity is currently displayed
     *
     * @return true - system settings activity is active, false - otherwise
     */
    protected boolean isSystemActivityActive() {
        // If the foreground check fails, it is treated as no system activity, so the pending
        // activity may still open.
        boolean systemActivity = false;

        try {
            systemActivity = applicationService.anyForegroundActivities(context, SYSTEM_ACTIVITY_DESCRIPTORS);
        } catch (ApplicationServiceException e) {
            logger.debug("[PendingActionManager][isSystemActivityActive] there were an exception trying to get running activities");
        }

        return systemActivity;
    }
}
