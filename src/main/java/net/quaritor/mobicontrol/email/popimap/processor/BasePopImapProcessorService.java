/*
 * Keeps the device's POP/IMAP email accounts in step with a map of configurations keyed by
 * settings id, leaving the native account work to subclasses through the abstract do* hooks. apply
 * runs four steps in a fixed order over one mutable map: remove accounts whose id is gone, adopt
 * native accounts that exist without a mapping, update mapped accounts, and create what is left.
 * The mapping storage links each settings id to a native account id, and every step reads or
 * writes it. Accounts without full credentials get a notification instead of being created, and
 * creates, updates, deletes and user cancellations are reported on the message bus.
 */
package net.quaritor.mobicontrol.email.popimap.processor;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.ProcessorService;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailReportHelper;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.popimap.EmailAccountAddon;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.security.StringEncryption;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public abstract class BasePopImapProcessorService implements ProcessorService {
    private final EmailNotificationManager notificationManager;
    /**
     * Pairs each settings id with a native account id, stored email address and container; it is
     * the only record the remove and update steps use to find accounts created earlier.
     */
    private final EmailAccountMappingStorage mappingStorage;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    public BasePopImapProcessorService(@NotNull final EmailNotificationManager notificationManager,
                                       @NotNull final EmailAccountMappingStorage mappingStorage,
                                       @NotNull final MessageBus messageBus,
                                       @NotNull final Context context,
                                       @NotNull final Logger logger) {
        this.notificationManager = notificationManager;
        this.mappingStorage = mappingStorage;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    // Casts every configuration entry to a POP/IMAP account.
    private Map<String, PopImapAccount> convert(Map<String, EmailConfiguration> configurations) {
        Map<String, PopImapAccount> result = new HashMap<>();
        for(Map.Entry<String, EmailConfiguration> entry: configurations.entrySet()) {
            // A value that is not a PopImapAccount throws ClassCastException here, and because
            // apply calls convert before its try block, that exception reaches the caller.
            result.put(entry.getKey(), (PopImapAccount) entry.getValue());
        }
        return result;
    }

    /**
     * The step order matters because handleApplyUpdateAccount deletes updated ids from the shared
     * map, so handleApplyCreateAccount only sees ids that have no mapping; adopting existing
     * native accounts first sends them down the update path instead of creating duplicates.
     */
    @Override
    public void apply(final Map<String, EmailConfiguration> configurations) {
        final Map<String, PopImapAccount> map = convert(configurations);

        // remove all notifications for deleted accounts
        if (!map.isEmpty()) {
            // This first cleanup is skipped when the map is empty, but the call after the try
            // block always runs, even when a step has thrown.
            notificationManager.removeOrphaneNotifications(EmailNotifType.POP_IMAP, configurations);
        }
        try {
            // Delete pop/imap accounts and mappings for removed emails
            handleApplyRemoveAccount(map);
            // Check for 'manually' created accounts and create mappings
            prepareExistingAccountsForUpdate(map);
            // Update pop/imap accounts for modified emails
            handleApplyUpdateAccount(map);
            // Create pop/imap accounts for new emails
            handleApplyCreateAccount(map);
        } catch (final Exception e) {
            // Any exception ends the remaining steps for this call; work already done by earlier
            // steps is kept.
            logger.error("[BasePopImapProcessorService][apply] Failed applying settings %s", e);
        }
        // remove all notifications for deleted accounts
        notificationManager.removeOrphaneNotifications(EmailNotifType.POP_IMAP, configurations);
    }

    /**
     * The configurations argument is ignored, and with an empty map every stored POP or IMAP
     * mapping counts as removed, so all of those accounts are deleted.
     */
    @Override
    public void wipe(final Map<String, EmailConfiguration> configurations) {
        // pass empty config set to wipe all accounts.
        handleApplyRemoveAccount(Collections.emptyMap());
    }

    @Override
    public void rollback(final Map<String, EmailConfiguration> configurations) {

    }

    protected void populateEmailAddress(final PopImapAccount accountSettings) {}

    /**
     * The suffix holds the address and then the settings id, for example " {address;id}" appended
     * to the localized user-cancelled error text.
     */
    protected void sendUserCancelledToDS(final String emailSettingsId, final String emailAddress) {
        final String suffix = " {" + emailAddress + ";" + emailSettingsId + "}";
        final String msg = context.getString(EmailReportHelper.getUserCanceledError("email")) + suffix;
        messageBus.sendMessageSilently(DsMessage.make(
                msg, McEvent.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * Passing false means handleDeleteAccount deletes no native account, so the only effect is
     * that the stored mapping for that native id is dropped.
     */
    public void handleDeleteAccountMappingStorage(final String nativeAccountId) {
        Optional<EmailAccountMapping> accountIdMapping = mappingStorage.getMappingByNativeId(nativeAccountId);
        if (accountIdMapping.isPresent()) {
            handleDeleteAccount(accountIdMapping.get(), "",false);
            mappingStorage.delete(accountIdMapping.get());
        }
    }

    /**
     * Any mapping whose settings id is not a key in the map is removed; for example, with mappings
     * for ids A and B and a map holding only A, only B's account is deleted.
     */
    private void handleApplyRemoveAccount(final Map<String, PopImapAccount> configurations) {
        final List<EmailAccountMapping> mappings =
                mappingStorage.getMappingsForAccountTypes(getEmailType());
        for (EmailAccountMapping mapping: mappings) {
            String settingsId = mapping.getMobiControlId();
            if (!configurations.containsKey(settingsId)) {
                handleApplyRemoveAccountInternal(mapping, settingsId);
            }
        }
    }

    /**
     * "BAD_ACCOUNT" is the result that marks a failed create; every other result counts as success
     * and sends a create message on the bus.
     */
    public String createAccount(PopImapAccount settings) throws FeatureProcessorException {
        String result = doCreateAccount(settings);
        if (!result.equals("BAD_ACCOUNT")) {
            notifyAccountCreated(settings);
        }
        return result;
    }

    private void handleApplyRemoveAccountInternal(final EmailAccountMapping accountIdMapping,
                                                  final String settingsId) {
        logger.info("[%s][handleApplyRemoveAccountInternal] Removing account {id=%s}",
                getClass().getSimpleName(),
                settingsId);
        if (accountIdMapping != null) {
            handleDeleteAccount(accountIdMapping, settingsId,true);
        }
    }

    /**
     * A native account found by isAccountExist with no stored mapping gets a new mapping here, so
     * the update step, which reads mappings again afterwards, handles it as an existing account.
     */
    private void prepareExistingAccountsForUpdate(final Map<String, PopImapAccount> configs) throws FeatureProcessorException {
        for (Map.Entry<String, PopImapAccount> accountEntry : configs.entrySet()) {
            EmailAccountMapping mapping = mappingStorage.getAccountMapping(accountEntry.getValue().getId());
            if (isAccountExist(context, accountEntry.getValue())
                    && mapping == null) {
                EmailAccountMapping tempMapping = doCreateAccountMapping(accountEntry.getValue(),
                        getNativeAccountId(context, accountEntry.getValue()));
                mappingStorage.storeOrUpdate(tempMapping);
            }
        }
    }

    /**
     * Mappings are read again after the adoption step, so adopted accounts are included; a mapping
     * with no matching settings is not updated, but its id is still removed from the map.
     */
    private void handleApplyUpdateAccount(final Map<String, PopImapAccount> configurations) throws FeatureProcessorException {
        final Collection<EmailAccountMapping> mappings = mappingStorage.getMappingsForAccountTypes(getEmailType());
        for (EmailAccountMapping accountIdMapping : mappings) {
            logger.info("[BasePopImapProcessorService][handleApplyUpdateAccount] Updating account {id=%s}", accountIdMapping.getMobiControlId());
            PopImapAccount accountSettings = configurations.get(accountIdMapping.getMobiControlId());
            handleUpdateAccount(accountIdMapping, accountSettings);
            removeUpdatedAccountSettings(accountIdMapping, configurations);
        }
    }

    // Drops updated accounts from the map so they are not created again.
    protected void removeUpdatedAccountSettings(EmailAccountMapping accountIdMapping, Map<String, PopImapAccount> configurations)
            throws FeatureProcessorException {
        logger.debug("[%s][removeUpdatedAccountSettings] email account [%s] updated.", getClass(), accountIdMapping.getEmailAddress());
        // Removing the id keeps handleApplyCreateAccount from creating a second account for it.
        configurations.remove(accountIdMapping.getMobiControlId());
    }

    /**
     * Settings that lack an address get one from populateEmailAddress first, which does nothing
     * unless a subclass overrides it.
     */
    private void handleApplyCreateAccount(final Map<String, PopImapAccount> configs) throws FeatureProcessorException {
        for (Map.Entry<String, PopImapAccount> entry : configs.entrySet()) {
            PopImapAccount accountSettings = entry.getValue();
            if (accountSettings != null) {
                if (TextUtils.isEmpty(accountSettings.getAddress())) {
                    populateEmailAddress(accountSettings);
                }

                logger.info("[BasePopImapProcessorService][handleApplyCreateAccount] Creating pending account {id=%s}", accountSettings.getId());
                // Only settings with all four credentials are created at once; the rest get a
                // notification, and the listener's apply_configuration path later fills in
                // credentials from the message and creates the account.
                if (isFullAccountSetting(accountSettings)) {
                    createAccountSilently(accountSettings);
                } else {
                    notificationManager.addNotification(EmailNotifType.POP_IMAP, accountSettings);
                }
            }
        }
    }

    private void createAccountSilently(final PopImapAccount accountSettings) throws FeatureProcessorException {
        // Stored passwords are encrypted and must be decrypted before the subclass creates the
        // native account; the completeness check ran earlier on the encrypted values.
        decryptPasswords(accountSettings);

        final String accountId = createAccount(accountSettings);
        // The third argument is true for any result other than "BAD_ACCOUNT".
        onCreateAccountResult(accountSettings, accountId, !accountId.equals("BAD_ACCOUNT"));
    }

    /**
     * An outgoing password that is blank after trimming is replaced by the decrypted incoming
     * password, so "   " becomes the same value as the incoming password.
     */
    private static void decryptPasswords(final PopImapAccount accountSettings) {
        accountSettings.setInPassword(StringEncryption.decrypt(accountSettings.getInPassword(), false));
        if (TextUtils.isEmpty(accountSettings.getOutPassword().trim())) {
            accountSettings.setOutPassword(accountSettings.getInPassword());
        } else {
            accountSettings.setOutPassword(StringEncryption.decrypt(accountSettings.getOutPassword(), false));
        }
    }

    /**
     * Complete means the incoming and outgoing user names and passwords are all non-empty; one
     * empty field is enough to defer creation.
     */
    private static boolean isFullAccountSetting(final PopImapAccount accountSettings) {
        final boolean incomplete = TextUtils.isEmpty(accountSettings.getInUser())
                || TextUtils.isEmpty(accountSettings.getInPassword())
                || TextUtils.isEmpty(accountSettings.getOutUser())
                || TextUtils.isEmpty(accountSettings.getOutPassword());
        return !incomplete;
    }

    private void handleUpdateAccount(final EmailAccountMapping accountIdMapping, final PopImapAccount accountSettings) throws FeatureProcessorException {
        // Null settings are skipped here, so no update message is sent for them.
        if (accountSettings != null) {
            logger.debug("[BasePopImapProcessorService][handleApplyUpdateAccount] Updating account for %s", accountIdMapping.getNativeId());
            doUpdateAccount(accountIdMapping, accountSettings);
            notifyAccountUpdated(accountSettings);
        }
    }

    private void handleDeleteAccount(final EmailAccountMapping accountIdMapping,
                                     final String accountId,
                                     final boolean deleteNativeAccount){
        Assert.notNull(accountIdMapping, "accountIdMapping parameter can't be null.");

        // The bus message, mapping deletion and notification removal happen only when
        // doDeleteAccount returns true; on false or an exception the mapping stays, so the next
        // apply tries the removal again, and the catch lets the calling loop continue with other
        // mappings.
        if (accountIdMapping != null && deleteNativeAccount) {
            try {
                if (doDeleteAccount(accountIdMapping.getNativeId())) {
                    logger.warn("[BasePopImapProcessorService][handleDeleteAccount] Deleted account for %s", accountIdMapping.getNativeId());
                    notifyAccountDeleted(accountIdMapping.getEmailAddress(), accountIdMapping.getContainer().getId());
                    mappingStorage.delete(accountIdMapping);
                    logger.warn("[BaseEmailSettingsProcessor][handleDeleteAccount] Deleted account mapping for %s", accountIdMapping.getNativeId());
                    notificationManager.removeNotification(EmailNotifType.POP_IMAP, accountId);
                }
            } catch (Exception e) {
                logger.error("[BaseEmailSettingsProcessor][handleDeleteAccount] "
                        + "Error handling account delete " + accountIdMapping.getMobiControlId(), e);
            }
        }
    }

    /**
     * Each notify method sends the action name, the "EmailConfig" type, the address and the
     * container id.
     */
    private void notifyAccountCreated(PopImapAccount settings) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("create",
                "EmailConfig", settings.getAddress(), settings.getContainer().getId()));
    }

    private void notifyAccountUpdated(PopImapAccount settings) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("update",
                "EmailConfig", settings.getAddress(), settings.getContainer().getId()));
    }

    /**
     * Takes the address and container from the mapping, because a removed account has no settings
     * left.
     */
    private void notifyAccountDeleted(String emailAddress, String containerId) {
        messageBus.sendMessageSilently(EmailAccountAddon.addonMessage("delete",
                "EmailConfig", emailAddress, containerId));
    }

    protected abstract boolean doDeleteAccount(String nativeAccountId) throws FeatureProcessorException;

    protected abstract EmailAccountMapping doCreateAccountMapping(PopImapAccount accountSettings, String nativeAccountId);

    protected abstract void doUpdateAccount(EmailAccountMapping accountIdMapping, PopImapAccount accountSettings)
            throws FeatureProcessorException;

    protected abstract String doCreateAccount(PopImapAccount settings) throws FeatureProcessorException;

    /**
     * The array always holds POP then IMAP, and every mapping lookup in this class filters by
     * these two types.
     */
    public static EmailType[] getEmailType() {
        return Arrays.asList(EmailType.POP, EmailType.IMAP).toArray(new EmailType[2]);
    }

    public abstract String getNativeAccountId(Context context, PopImapAccount account) throws FeatureProcessorException;
    
    public abstract boolean isAccountExist(Context context, PopImapAccount account) throws FeatureProcessorException;

    /**
     * Receives the same success flag both creation paths compute, true for any account id other
     * than "BAD_ACCOUNT".
     */
    protected abstract void onCreateAccountResult(PopImapAccount settings, String accountId, boolean passwordRequired)
            throws FeatureProcessorException;
}
