/*
 * Creates, updates and deletes Exchange ActiveSync accounts on the device, filling in the hooks of
 * BaseExchangeProcessorService. doApply checks the server address and passes the account to
 * createOrUpdate. createOrUpdate compares the stored mapping with a search for the device account,
 * then updates, recreates or creates the account. Each change is recorded in
 * EmailAccountMappingStorage, announced on the message bus through the notify methods and
 * reflected in Exchange notifications, with failures wrapped in FeatureProcessorException.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.popimap.EmailAccountAddon;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exchange processor service implementing its normal lifecycle.
 * <p/>
 * <li> Order of operations:
 * If server cannot be validated then throw exception
 * If there is an existing account then {@link #updateAccount(net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount, String)}
 * If there is no existing account then {@link #createNewAccount(net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount)}
 * </li>
 */
public class ExchangeProcessorService extends BaseExchangeProcessorService {

    private final Context context;
    private final MessageBus messageBus;
    /**
     * The constructor passes this same instance to the base class, so this field and
     * getNotificationManager() reach one manager.
     */
    private final EmailNotificationManager notificationManager;

    /**
     * Constructs {@link net.quaritor.mobicontrol.email.exchange.processor.ExchangeProcessorService} object.
     *
     * @param easManager          - instance of {@link net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager}
     * @param mappingStorage      - instance of {@link net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage}
     * @param notificationManager - instance of {@link EmailNotificationManager}
     * @param context             - instance of {@link android.content.Context}
     * @param messageBus          - instance of {@link net.quaritor.mobicontrol.messagebus.MessageBus}
     * @param logger              - instance of {@link net.quaritor.mobicontrol.logging.Logger}
     */
    @Inject
    public ExchangeProcessorService(@NotNull final ExchangeActiveSyncManager easManager,
                                    @NotNull final EmailAccountMappingStorage mappingStorage,
                                    @NotNull final EmailNotificationManager notificationManager,
                                    @NotNull final Context context,
                                    @NotNull final MessageBus messageBus,
                                    @NotNull final Logger logger) {
        super(easManager, mappingStorage, notificationManager, logger);
        this.context = context;
        this.messageBus = messageBus;
        this.notificationManager = notificationManager;
    }


    /**
     * Runs when apply receives no configurations and clears all Exchange notifications; apply
     * still removes stale accounts afterwards.
     */
    @Override
    protected void handleEmptySettings() {
        getLogger().warn("[%s][apply] *** No settings available ***", getClass().getSimpleName());
        notificationManager.removeAllNotifications(EmailNotifType.EXCHANGE);
    }


    /**
     * An invalid server name is thrown inside the try so it shares the catch: it is logged, sent
     * as a device-error DsMessage and wrapped. Failures from createOrUpdate already arrive as
     * FeatureProcessorException and pass through without that report.
     */
    @Override
    protected void doApply(@NotNull final EmailConfiguration configuration) throws FeatureProcessorException {
        try {
            final ExchangeAccount account = (ExchangeAccount) configuration;

            if (isExpressionValid(account.getServer(), ADDRESS_PATTERN)) {
                createOrUpdate(account);
            } else {
                throw new ExchangeManagerException(String.format("[%s] Invalid server name address: %s", getClass().getSimpleName(), account.getServer()));
            }
        } catch (ExchangeManagerException e) {
            getLogger().error("EasException", e);
            sendErrorMessageToDs(e.getMessage());
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    /**
     * Acts only when a mapping exists for the account's id. The device account is deleted first,
     * so if that throws, the mapping and notification stay. After that, the delete callback is
     * sent, the mapping is removed and the account's notification is cleared.
     */
    @Override
    protected void doWipe(final EmailConfiguration conf) throws FeatureProcessorException {

        try {
            final ExchangeAccount account = (ExchangeAccount) conf;
            final String accountId = findMappedAccountId(account);

            if (accountId != null) {
                getLogger().debug("Deleting Android EAS account {id=%s}", accountId);

                getExchangeActiveSyncManager().deleteAccount(CompositeNativeEmailAccount.create(accountId, account.getContainer()));
                notifyAccountDeleted(account);
                deleteMapping(account);
                getNotificationManager().removeNotification(EmailNotifType.EXCHANGE, account.getId());
            }
        } catch (ExchangeManagerException e) {
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    @Override
    protected void doRollback(final EmailConfiguration configurations) throws FeatureProcessorException {

    }

    /**
     * Decides from two facts: whether a mapping is stored for settings.getId() and whether the
     * device account is found. Both present: update. Device account but no mapping: a mapping is
     * written, then update. Mapping but no device account: the mapping is deleted and a new
     * account is created. Neither: create.
     */
    protected void createOrUpdate(@NotNull final ExchangeAccount settings) throws FeatureProcessorException {

        try {
            boolean accountMappingExists = findMappedAccountId(settings) != null;
            boolean nativeAccountExists = findNativeAccountId(settings).isPresent();

            Assert.notNull(settings, "latestSettings parameter can't be null.");

            // When the policy has no email address, it is taken from the found device account and
            // written into settings, so the mapping and notify calls below carry it.
            if (nativeAccountExists && (TextUtils.isEmpty(settings.getEmailAddress()))) {
                getLogger().debug("[%s][createOrUpdate] No email address in existing policy, trying to retrieve from existing account",
                        getClass().getSimpleName());
                final Optional<String> op = findNativeAccountId(settings);
                if (op.isPresent()) {
                    String value = op.orNull();
                    settings.setEmailAddress(getExchangeActiveSyncManager().getEmailForAccount(CompositeNativeEmailAccount.create(value, settings.getContainer())));
                }
            }

            getLogger().debug("Checking if EAS account {email=%s} exists or not on device ..", settings.getEmailAddress());

            // If the email address is still empty after the lookup above, an unmapped device
            // account is not adopted and the flow ends in createNewAccount.
            if (nativeAccountExists && !TextUtils.isEmpty(settings.getEmailAddress())) {
                getNotificationManager().removeNotification(EmailNotifType.EXCHANGE, settings.getId());

                if (!accountMappingExists) {
                    final String id = Joiner.on("|").join(settings.getDomain(),
                            settings.getUser(), settings.getServer(), settings.getEmailAddress());
                    createMapping(id, settings);
                    accountMappingExists = true;
                    nativeAccountExists = true;

                }
            }

            getLogger().debug("Mapping exist: [%s], Native account exist: [%s]", accountMappingExists, nativeAccountExists);

            // A mapping whose device account is gone is deleted, so the account is created again
            // below rather than updated under a dead id.
            if (!nativeAccountExists && accountMappingExists) {
                getLogger().debug("Removing invalid mapping");

                deleteMapping(settings);
                accountMappingExists = false;
            }

            if (accountMappingExists) {
                // The mapped id is read again because a mapping may have just been written above.
                updateAccount(settings, findMappedAccountId(settings));

            } else {
                createNewAccount(settings);
            }
        } catch (ExchangeManagerException e) {
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    /**
     * The manager returns the id the account has after the update, which may differ from
     * accountId, and that id replaces the stored native id. A null id raises a localized error,
     * and nothing is stored or announced.
     */
    protected void updateAccount(final ExchangeAccount settings, final String accountId) throws ExchangeManagerException {
        getLogger().debug("Updating Android EAS account");

        final String id = getExchangeActiveSyncManager().updateAccount(accountId, settings);
        if (id == null) {
            throw new ExchangeManagerException(context.getString(R.string.error_updating_account));
        }

        updateMapping(id, settings);
        notifyAccountUpdated(settings);
        getLogger().debug("Updated Android EAS account, new id = %s", id);
    }

    /**
     * The manager's result selects one of four outcomes. DEFERRED_CREATION adds an Exchange
     * notification for these settings. BUSY_CREATION only logs. Neither of these stores a mapping.
     * null throws a localized error. Any other value is the new native id, which is announced and
     * mapped, and then all Exchange notifications are cleared.
     */
    protected void createNewAccount(final ExchangeAccount settings) throws ExchangeManagerException {
        final EmailAccountMapping mapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
        final String nativeId = getExchangeActiveSyncManager().createNewAccount(settings, mapping);

        if ("DEFERRED_CREATION".equals(nativeId)) {
            getLogger().info("[%s][createNewAccount] Started listening for messages for account {id=%s}", getClass().getSimpleName(), settings.getId());
            getLogger().debug("Account settings {id=%s} miss important part, account creation is deferred", settings.getId());

            notificationManager.addNotification(EmailNotifType.EXCHANGE, settings);


        } else if ("BUSY_CREATION".equals(nativeId)) {
            getLogger().debug("Creating Android EAS account {nativeId=%s} in progress ..", nativeId);
        } else {
            if (nativeId == null) {
                throw new ExchangeManagerException(context.getString(R.string.error_creating_account));
            }

            getLogger().debug("Created Android EAS account {nativeId=%s}", nativeId);
            notifyAccountCreated(settings);

            createMapping(nativeId, settings);
            notificationManager.removeAllNotifications(EmailNotifType.EXCHANGE);
        }
    }


    /**
     * Each notify method sends an addon message with its action, XEAS, the email address and the
     * container id, so settings must carry a container. Creation also sends a success action with
     * the email to the POP/IMAP processor destination.
     */
    @Override
    protected void notifyAccountCreated(final ExchangeAccount settings) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("create", "XEAS", settings.getEmailAddress(), settings.getContainer().getId()));

        Bundle extras = new Bundle();
        extras.putString("email", settings.getEmailAddress());
        Message message = Message.forDestinationAndAction("net.quaritor.mobicontrol.email.popimap.Processor", "success", extras);
        messageBus.sendMessageSilently(message);
    }

    @Override
    protected void notifyAccountUpdated(final ExchangeAccount settings) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("update", "XEAS", settings.getEmailAddress(), settings.getContainer().getId()));
    }

    @Override
    protected void notifyAccountDeleted(final ExchangeAccount settings) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("delete", "XEAS", settings.getEmailAddress(), settings.getContainer().getId()));
    }

    /**
     * Builds a complete mapping from the policy id, the given native id and the account's user,
     * type, email address and container.
     */
    private void createMapping(final String nativeId, final ExchangeAccount settings) {
        EmailAccountMapping mapping = (new EmailAccountMappingBuilder()).withMobiControlId(settings.getId())
                .withNativeId(nativeId)
                .withUserName(settings.getUser())
                .withAccountType(settings.getType())
                .withEmailAddress(settings.getEmailAddress())
                .withContainer(settings.getContainer())
                .build();
        getEmailAccountMappingStorage().storeOrUpdate(mapping);
    }

    /**
     * Only the native id and user name are set on top of the stored mapping handed to from().
     */
    protected void updateMapping(final String nativeId, final ExchangeAccount settings) {
        EmailAccountMapping mapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
        mapping = (new EmailAccountMappingBuilder()).from(mapping).withNativeId(nativeId).withUserName(settings.getUser()).build();
        getEmailAccountMappingStorage().storeOrUpdate(mapping);
    }


    protected void deleteMapping(final ExchangeAccount settings) {
        final EmailAccountMapping mapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
        getEmailAccountMappingStorage().delete(mapping);
    }

    /**
     * Returns the stored native id for settings.getId(), or null when no mapping is stored.
     */
    @Nullable
    private String findMappedAccountId(final ExchangeAccount settings) {
        final EmailAccountMapping mapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
        return mapping == null ? null : mapping.getNativeId();
    }

    /**
     * Without a mapping, the device is searched with the policy settings as given. With one, the
     * search uses the credentials saved in the mapping's native id, so an account created under an
     * earlier domain, user or server is still found; the policy's email address is kept when
     * present.
     */
    private Optional<String> findNativeAccountId(@NotNull final ExchangeAccount settings) throws FeatureProcessorException {
        try {
            final EmailAccountMapping mapping = getEmailAccountMappingStorage().getAccountMapping(settings.getId());
            Optional<String> optional;

            if (mapping == null) {
                optional = getExchangeActiveSyncManager().findAccountId(settings, mapping);
            } else {
                // Mapped native id holds domain|user|server|email credentials
                final BaseExchangeAccount settingsCopy = settings.getCredentialsCopy();
                final String[] credentials = EmailConstants.SEPARATOR_PATTERN.split(mapping.getNativeId());

                // The marker \NULL\ stands for a missing domain and becomes a real null here.
                if (credentials[EmailConstants.INDEX_DOMAIN].equals("\\NULL\\")) {
                    credentials[EmailConstants.INDEX_DOMAIN] = null;
                }

                settingsCopy.setDomain(credentials[EmailConstants.INDEX_DOMAIN]);
                settingsCopy.setUser(credentials[EmailConstants.INDEX_USER]);
                settingsCopy.setServer(credentials[EmailConstants.INDEX_SERVER]);
                if (TextUtils.isEmpty(settingsCopy.getEmailAddress())) {
                    settingsCopy.setEmailAddress(credentials[EmailConstants.INDEX_EMAIL]);
                }

                optional = getExchangeActiveSyncManager().findAccountId(settingsCopy, mapping);
            }
            return optional;
        } catch (ExchangeManagerException e) {
            throw new FeatureProcessorException("ExchangeEmail", e);
        }
    }

    /**
     * Sent as a DEVICE_ERROR event at WARN level, with the exception message as its text.
     */
    private void sendErrorMessageToDs(String errorMessage) {
        final Message message = DsMessage.make(errorMessage, McEvent.DEVICE_ERROR, LogLevel.WARN);
        messageBus.sendMessageSilently(message);
    }

    /**
     * Passed by the base class to getAllMappingsWithId when apply and wipe load stored mappings.
     */
    @Override
    protected EmailType getEmailType() {
        return EmailType.EXCHANGE;
    }
}
