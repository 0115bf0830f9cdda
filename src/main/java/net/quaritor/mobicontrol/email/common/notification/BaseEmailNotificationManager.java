/*
 * Shared logic for email policy notifications kept as pending actions. Subclasses build the action
 * and its message for one account kind, while this class adds, re-stores, enables, disables and
 * removes actions through the PendingActionManager. Enablement lives in the action's priority,
 * where a negative value means disabled. Removals also send a local broadcast so listeners can
 * react.
 */
package net.quaritor.mobicontrol.email.common.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

abstract class BaseEmailNotificationManager extends BaseNotificationManager {
    /**
     * Used only to announce removals; additions and priority changes send no broadcast.
     */
    private final LocalBroadcastManager localBroadcastManager;

    protected BaseEmailNotificationManager(Context context, Logger logger, PendingActionManager pendingActionManager,
                                           LocalBroadcastManager localBroadcastManager) {

        super(context, logger, pendingActionManager);
        this.localBroadcastManager = localBroadcastManager;
    }

    public List<PendingAction> enumEmailPendingActions(PendingActionType pendingActionType) {
        return getPendingActionManager().getPendingActionsByType(pendingActionType);
    }

    /**
     * Acts on the first pending action whose id equals the account id, ignoring case. It sets the
     * priority to the type's own priority or to -1, then re-stores the action. If no action
     * matches, nothing happens.
     */
    public void setEnabledNotification(String accountId, PendingActionType type, boolean enable) {
        List<PendingAction> pendingActions = getPendingActionManager().getPendingActions();
        for (PendingAction pendingAction : pendingActions) {
            if (pendingAction.getId().equalsIgnoreCase(accountId)) {
                if (enable) {
                    pendingAction.modifyPriority(type.getPriority());
                    getLogger().warn("--> Enabled pending action for Account {id=%s}\n\t%s", accountId, pendingAction);
                } else {
                    // A negative priority marks the pending action as disabled
                    pendingAction.modifyPriority(-1);
                    getLogger().warn("--> Disabled pending action for Account {id=%s}\n\t%s", accountId, pendingAction);
                }
                refreshNotification(pendingAction);
                break;
            }
        }
    }

    /**
     * Returns false when no pending action matches the account id. A match counts as enabled for
     * any priority of zero or more, the counterpart of the -1 that setEnabledNotification uses to
     * disable.
     */
    public boolean isEnabledNotification(String accountId) {
        boolean enabled = false;
        List<PendingAction> pendingActions = getPendingActionManager().getPendingActions();
        for (PendingAction pendingAction : pendingActions) {
            if (pendingAction.getId().equalsIgnoreCase(accountId)) {
                if (pendingAction.getPriority() >= 0) {
                    enabled = true;
                }
                break;
            }
        }
        return enabled;
    }

    /**
     * The subclass decides how the action and its id are built from the configuration.
     */
    public void addNotification(EmailConfiguration settings) {
        getPendingActionManager().add(createPendingAction(getContext(), settings));
    }

    /**
     * Deletes by the action's own id, then adds the same object back; this is how a changed
     * priority reaches the manager.
     */
    public void refreshNotification(PendingAction pendingAction) {
        getPendingActionManager().deleteById(pendingAction.getId());
        getPendingActionManager().add(pendingAction);
    }

    public void removeNotification(String accountId) {
        getPendingActionManager().deleteById(accountId);
        // The account id travels under EXTRAS_NOTIFICATION_REMOVE so receivers know which
        // notification to drop.
        Intent intent = new Intent(EmailNotificationManager.ACTION_NOTIFICATION_REMOVE);
        intent.putExtra(EmailNotificationManager.EXTRAS_NOTIFICATION_REMOVE, accountId);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void removeAllNotifications(PendingActionType type) {
        getPendingActionManager().deleteByType(type);
        // Sent with no extras, since every action of the given type is removed.
        Intent intent = new Intent(EmailNotificationManager.ACTION_NOTIFICATION_REMOVE_ALL);
        localBroadcastManager.sendBroadcast(intent);
    }

    protected abstract PendingAction createPendingAction(Context context, EmailConfiguration settings);

    protected abstract Message createPendingMessage(Object settings);
}
