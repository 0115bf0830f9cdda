/*
 * Drives the apply, wipe and rollback lifecycle for Exchange email configurations and keeps stored
 * account mappings in step with the policy. apply and wipe load the stored mappings for the
 * subclass's getEmailType and hand each configuration to the subclass hooks doApply or doWipe.
 * They then delete, through the ExchangeActiveSyncManager, the device accounts whose mappings are
 * no longer wanted. A mapping is dropped only after its device account was deleted. Subclasses
 * supply the per-account work and the notify callbacks, and reach the shared collaborators through
 * the protected getters.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.ProcessorService;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeManagerException;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

/**
 * Exchange processor service implementing its normal lifecycle.
 */
public abstract class BaseExchangeProcessorService implements ProcessorService {

    protected static final Pattern ADDRESS_PATTERN = Pattern.compile("([\\w\\-\\.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");

    private final ExchangeActiveSyncManager easManager;
    private final Logger logger;
    private final EmailAccountMappingStorage mappingStorage;
    private final EmailNotificationManager notificationManager;

    /**
     * Constructs {@link net.quaritor.mobicontrol.email.exchange.processor.BaseExchangeProcessorService} object.
     *
     * @param easManager          - instance of {@link net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager}
     * @param mappingStorage      - instance of {@link net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage}
     * @param notificationManager - instance of {@link net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager}
     * @param logger              - instance of {@link net.quaritor.mobicontrol.logging.Logger}
     */
    public BaseExchangeProcessorService(@NotNull final ExchangeActiveSyncManager easManager,
                                        @NotNull final EmailAccountMappingStorage mappingStorage,
                                        @NotNull final EmailNotificationManager notificationManager,
                                        @NotNull final Logger logger) {
        this.easManager = easManager;
        this.logger = logger;
        this.mappingStorage = mappingStorage;
        this.notificationManager = notificationManager;
    }

    /**
     * Uses matches(), so the whole expression must fit the mask, not just a part of it.
     */
    protected boolean isExpressionValid(final String expression, final Pattern mask) {
        return mask.matcher(expression).matches();
    }

    /**
     * Casts every value to BaseExchangeAccount, so a value of another type fails with
     * ClassCastException before any account is touched; apply uses the list only to test for
     * emptiness.
     */
    private List<BaseExchangeAccount> convert(final Map<String, EmailConfiguration> configurations) {

        final List<BaseExchangeAccount> accounts = new ArrayList<>();
        for (final EmailConfiguration conf : configurations.values()) {
            accounts.add((BaseExchangeAccount) conf);
        }

        return accounts;
    }

    /**
     * Reconciles device accounts with the given configurations: mappings whose id is in the map
     * are kept and re-applied, and the rest are removed after every doApply has run. For example,
     * with mappings A and B stored and configurations B and C, doApply runs for B and C and then
     * only A's account is deleted. If any doApply throws, the loop stops and no stale account is
     * removed in that call.
     */
    @Override
    public void apply(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException {
        logger.debug("[%s][apply] started", getClass().getSimpleName());

        List<BaseExchangeAccount> storageSettingsList = convert(configurations);
        if (storageSettingsList.isEmpty()) {
            handleEmptySettings();
        } else {
            notificationManager.removeOrphaneNotifications(EmailNotifType.EXCHANGE, configurations);
        }

        final Map<String, EmailAccountMapping> existingMobicontrolIds = mappingStorage.getAllMappingsWithId(getEmailType());
        for (final EmailConfiguration conf : configurations.values()) {
            final BaseExchangeAccount account = (BaseExchangeAccount) conf;
            logger.debug("[%s][apply] Processing settings: %s (%s)(%s)", getClass().getSimpleName(), account.getDisplayName(), account.getType(), account.getId());
            // Taking the id out of this map spares its account from removeAccounts at the end, so
            // what remains are mappings the configurations no longer list.
            if (existingMobicontrolIds.containsKey(account.getId())) {
                existingMobicontrolIds.remove(account.getId());
            }

            doApply(conf);

        }

        removeAccounts(existingMobicontrolIds.values());
    }


    /**
     * Deletes the device accounts of the stored mappings of this email type first, then wipes each
     * given configuration. In ExchangeProcessorService, an account whose mapping was just deleted
     * here has no mapped id left, so its doWipe does nothing.
     */
    @Override
    public void wipe(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException {
        final Map<String, EmailAccountMapping> existingMobicontrolIds = mappingStorage.getAllMappingsWithId(getEmailType());
        removeAccounts(existingMobicontrolIds.values());

        for (final EmailConfiguration conf : configurations.values()) {
            doWipe(conf);
        }
    }

    @Override
    public void rollback(Map<String, EmailConfiguration> configurations) throws FeatureProcessorException {

        for (final EmailConfiguration conf : configurations.values()) {
            doRollback(conf);
        }
    }


    /**
     * The notification is cleared for every mapping, but the mapping itself is deleted only when
     * device deletion reports true. A failed deletion leaves the mapping stored, to be considered
     * again on the next apply or wipe.
     */
    private void removeAccounts(final Collection<EmailAccountMapping> idsToDelete) throws FeatureProcessorException {
        for (EmailAccountMapping mapping : idsToDelete) {
            notificationManager.removeNotification(EmailNotifType.EXCHANGE, mapping.getMobiControlId());

            final CompositeNativeEmailAccount compositeAccountId = CompositeNativeEmailAccount.create(mapping.getNativeId(), mapping.getContainer());

            if (deleteAccountByCompositeId(compositeAccountId, mapping.getEmailAddress())) {
                mappingStorage.delete(mapping);
            }
        }
    }

    /**
     * Returns the manager's deletion result and, on success, sends the update callback with the
     * email address and the container id, or a null id when there is no container; manager
     * failures are rethrown tagged eas.
     */
    protected boolean deleteAccountByCompositeId(final CompositeNativeEmailAccount nativeId, final String emailAddress) throws FeatureProcessorException {
        try {
            logger.debug("Deleting EAS account [%s]", nativeId);
            final boolean result = easManager.deleteAccount(nativeId);
            if (result) {
                notifyAccountUpdated(ExchangeAccount.create(emailAddress, nativeId.getContainer() == null ? null : nativeId.getContainer().getId()));
            }

            logger.debug("[%s][deleteAccountByNativeId] Deletion status: [%s]", getClass().getSimpleName(), result);
            return result;
        } catch (ExchangeManagerException e) {
            throw new FeatureProcessorException("eas", e);
        }
    }

    protected EmailNotificationManager getNotificationManager() {
        return notificationManager;
    }

    protected EmailAccountMappingStorage getEmailAccountMappingStorage() {
        return mappingStorage;
    }

    protected ExchangeActiveSyncManager getExchangeActiveSyncManager() {
        return easManager;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected abstract void handleEmptySettings();

    /**
     * Called once per configuration in the map's iteration order, after its mapping was spared
     * from removal; a thrown exception ends apply.
     */
    protected abstract void doApply(EmailConfiguration configuration) throws FeatureProcessorException;

    protected abstract void doWipe(EmailConfiguration configuration) throws FeatureProcessorException;

    protected abstract void doRollback(EmailConfiguration configuration) throws FeatureProcessorException;

    protected abstract void notifyAccountCreated(ExchangeAccount settings);

    protected abstract void notifyAccountUpdated(ExchangeAccount settings);

    protected abstract void notifyAccountDeleted(ExchangeAccount settings);

    /**
     * Passed to getAllMappingsWithId to select the stored mappings that apply and wipe work on.
     */
    protected abstract EmailType getEmailType();
}
