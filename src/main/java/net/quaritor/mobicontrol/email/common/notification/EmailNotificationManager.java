/*
 * Entry point for email policy notifications. It builds one POP/IMAP manager and one Exchange
 * manager over the same PendingActionManager, broadcaster, context and logger, then routes each
 * call by EmailNotifType. The type also supplies the PendingActionType passed down, so each call
 * stays within one category. It can also prune notifications whose account no longer has a
 * configuration.
 */
package net.quaritor.mobicontrol.email.common.notification;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class EmailNotificationManager {

    /**
     * These action names and the extra key are the contract for receivers of the local broadcasts
     * sent when notifications are removed.
     */
    public static final String ACTION_NOTIFICATION_REMOVE = "net.quaritor.mobicontrol.policy.messagebus.remove";
    public static final String ACTION_NOTIFICATION_REMOVE_ALL = "net.quaritor.mobicontrol.policy.messagebus.removeAll";
    public static final String EXTRAS_NOTIFICATION_REMOVE = "emailSettingsId";

    private final PopImapPolicyNotificationManager piManager;
    private final ExchangePolicyNotificationManager enManager;

    @Inject
    public EmailNotificationManager(@NotNull PendingActionManager pendingActionManager,
                                    @NotNull LocalBroadcastManager localBroadcastManager,
                                    @NotNull Context context,
                                    @NotNull Logger logger) {

        piManager = new PopImapPolicyNotificationManager(pendingActionManager, localBroadcastManager, context, logger);
        enManager = new ExchangePolicyNotificationManager(pendingActionManager, localBroadcastManager, context, logger);
    }

    /**
     * Any value other than POP_IMAP selects the Exchange manager.
     */
    private BaseEmailNotificationManager getManager(EmailNotifType type) {
        return (type == EmailNotifType.POP_IMAP) ? piManager : enManager;
    }

    public List<PendingAction> listEmailPendingActions(EmailNotifType type) {
        return getManager(type).enumEmailPendingActions(type.getPendingActionType());
    }

    public void setEnabledNotification(final String accountId, EmailNotifType type, boolean enable) {
        getManager(type).setEnabledNotification(accountId, type.getPendingActionType(), enable);
    }

    public void removeNotification(EmailNotifType type, String accountId) {
        getManager(type).removeNotification(accountId);
    }

    public void addNotification(EmailNotifType type, EmailConfiguration settings) {
        getManager(type).addNotification(settings);
    }

    public void removeAllNotifications(EmailNotifType type) {
        getManager(type).removeAllNotifications(type.getPendingActionType());
    }

    /**
     * Removes pending notifications whose account no longer has a stored configuration.
     */
    public void removeOrphaneNotifications(EmailNotifType type, Map<String, EmailConfiguration> configurations) {
        // Each action is checked against the configurations according to the type. A POP/IMAP id
        // is upper-cased and looked up as a map key, so the map must be keyed by upper-case ids.
        // An Exchange id is compared exactly with each configuration's own id, and the map keys
        // are ignored.
        List<PendingAction> pendingActionList = getManager(type).enumEmailPendingActions(type.getPendingActionType());
        for (PendingAction pendingAction : pendingActionList) {
            String accountId = null;
            Object settings = null;
            switch (type) {
                case EXCHANGE:
                    accountId = pendingAction.getId();
                    settings = findEasAccountSettings(accountId, configurations.values());
                    break;

                case POP_IMAP:
                    accountId = pendingAction.getId().toUpperCase();
                    settings = configurations.get(accountId);
                    break;

                default:
                    break;
            }

            // accountId stays null only for a type outside both cases, so such actions are kept.
            // For a POP/IMAP action, the upper-cased id is the one passed to removal.
            if (accountId != null && settings == null) {
                getManager(type).removeNotification(accountId);
            }
        }
    }

    /**
     * Every configuration examined is cast to BaseExchangeAccount, so the collection must hold
     * only Exchange accounts or a ClassCastException is thrown. Returns null when no account has
     * the id.
     */
    private static BaseExchangeAccount findEasAccountSettings(String settingsId, Collection<EmailConfiguration> storageSettingsList) {
        for (EmailConfiguration easAccountSettings : storageSettingsList) {
            BaseExchangeAccount account = (BaseExchangeAccount) easAccountSettings;
            if (account.getId().equals(settingsId)) {
                return account;
            }
        }
        return null;
    }

}
