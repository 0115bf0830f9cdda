/*
 * Changes the V2 handling so the stored native reference is a composite of address, incoming host,
 * protocol and incoming user joined with "|", rather than the numeric id. findNativeAccountId
 * splits that composite and asks the manager for the current numeric id each time it is used,
 * first by address and then by user name. Creation passes every server, SSL, certificate and
 * signature option in one call, so no follow-up update is made. On success an existing mapping for
 * the same account id is rewritten, keeping its database id. Failures still go through the V2
 * handling.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.email.SamsungMdmV3AccountManager;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

public class MdmV3PopImapProcessorService extends MdmV2PopImapProcessorService {
    /**
     * SEPARATOR_PATTERN is the escaped regex form of this separator, because a bare "|" in a regex
     * means alternation and would not split.
     */
    private static final String COMPOSITE_ID_SEPARATOR = "|";
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\|");
    /**
     * Holds the V3 manager type so the longer createAccount overload is reachable.
     */
    private final SamsungMdmV3AccountManager samsungManager;
    private final Logger logger;
    private final EmailAccountMappingStorage mappingStorage;
    private final EmailNotificationManager notificationManager;

    @Inject
    public MdmV3PopImapProcessorService(final SamsungMdmV3AccountManager samsungManager,
                                        final EmailNotificationManager notificationManager,
                                        final EmailAccountMappingStorage mappingStorage,
                                        final MessageBus messageBus, final Context context, final Logger logger) {
        super(samsungManager, notificationManager, mappingStorage, messageBus, context, logger);
        this.samsungManager = samsungManager;
        this.mappingStorage = mappingStorage;
        this.notificationManager = notificationManager;
        this.logger = logger;
    }

    @Override
    protected String buildCompositeId(PopImapAccount settings, long nativeAccId) {
        return Joiner.on(COMPOSITE_ID_SEPARATOR).join(settings.getAddress(), settings.getInHost(), settings.getProtocol(), settings
                .getInUser());
    }

    /**
     * The stored reference is split, the live id is looked up by address, host and protocol, and
     * the lookup falls back to the user name. A negative result from the manager is passed on
     * unchanged.
     */
    @Override
    protected long findNativeAccountId(EmailAccountMapping mapping) throws FeatureProcessorException {
        long id;
        if (mapping == null) {
            id = EmailConstants.NATIVE_BAD_ACC_ID;
        } else {

            final String[] credentials = SEPARATOR_PATTERN.split(mapping.getNativeId());

            id = samsungManager.getAccountId(mapping.getContainer(), credentials[EmailConstants.INDEX_EMAIL_ADDRESS], credentials[EmailConstants.INDEX_SERVER_ADDRESS], credentials[EmailConstants.INDEX_PROTOCOL]);
            if (id < 0) {
                id = samsungManager.getAccountId(mapping.getContainer(), credentials[EmailConstants.INDEX_USER_NAME], credentials[EmailConstants.INDEX_SERVER_ADDRESS], credentials[EmailConstants.INDEX_PROTOCOL]);
            }

        }
        return id;
    }

    /**
     * The stored native id is the composite built from the settings, not the nativeAccountId
     * argument; the 0 is ignored by buildCompositeId.
     */
    @Override
    protected EmailAccountMapping doCreateAccountMapping(PopImapAccount settings, String nativeAccountId) {
        return new EmailAccountMappingBuilder()
                .withMobiControlId(settings.getId())
                .withNativeId(buildCompositeId(settings, 0))
                .withUserName(settings.getInUser())
                .withAccountType(settings.getType())
                .withEmailAddress(settings.getAddress())
                .withContainer(settings.getContainer())
                .build();
    }

    /**
     * An empty address on the incoming settings is filled from the address part of the stored
     * composite for the same account id. A non-empty address, a missing mapping or an empty native
     * id leave the settings unchanged.
     */
    @Override
    protected void populateEmailAddress(PopImapAccount accountSettings) {
        EmailAccountMapping mapping = mappingStorage.getAccountMapping(accountSettings.getId());
        if (mapping != null) {
            if (!TextUtils.isEmpty(mapping.getNativeId())) {
                final String[] credentials = SEPARATOR_PATTERN.split(mapping.getNativeId());
                if (credentials != null && TextUtils.isEmpty(accountSettings.getAddress())) {
                    accountSettings.setAddress(credentials[EmailConstants.INDEX_EMAIL_ADDRESS]);
                }
            }
        }

    }

    @Override
    protected String doCreateAccount(PopImapAccount accountSettings) throws FeatureProcessorException {
        logger.debug("[%s][createAccount] Creating account, config=%s", getClass().getSimpleName(), accountSettings);
        String inUser = accountSettings.getInUser();
        String inPassword = accountSettings.getInPassword();
        // An auth type of 0 sends empty user and password for the incoming server, and the
        // outgoing side below follows the same rule.
        if (accountSettings.getInAuthType() == 0) {
            inUser = "";
            inPassword = "";
        }
        String outUser = accountSettings.getOutUser();
        String outPassword = accountSettings.getOutPassword();
        if (accountSettings.getOutAuthType() == 0) {
            outUser = "";
            outPassword = "";
        }
        // The SSL, accept-all-certificate and signature options for both servers go into this
        // single call, so unlike V2 no doUpdateAccount follows a successful create.
        long nativeAccId = samsungManager.createAccount(accountSettings.getContainer(), accountSettings.getAddress(),
                accountSettings.getProtocol(), accountSettings.getInHost(), accountSettings.getInPort(),
                inUser, inPassword, "smtp", accountSettings.getOutHost(), accountSettings.getOutPort(),
                outUser, outPassword, accountSettings.isOutUseSSL(), false, accountSettings.isOutAcceptAllCert(),
                accountSettings.isInUseSSL(), false, accountSettings.isInAcceptAllCert(),
                accountSettings.getSignature(), true);

        String compositeId;

        if (nativeAccId == EmailConstants.NATIVE_BAD_ACC_ID) {
            compositeId = "BAD_ACCOUNT";
        } else {

            compositeId = buildCompositeId(accountSettings, nativeAccId);

            logger.debug("[%s][createAccount] Created account {%s}, reference id = %s",
                    getClass().getSimpleName(), accountSettings.getAddress(), compositeId);

        }

        return compositeId;
    }


    /**
     * The base class may drop this account's settings from the pending configurations only while
     * the account is still found by findNativeAccountId. Otherwise the settings are kept, which
     * the log ties to the account needing creation.
     */
    @Override
    protected void removeUpdatedAccountSettings(final EmailAccountMapping accountIdMapping,
                                                final Map<String, PopImapAccount> configurations) throws FeatureProcessorException {
        if (findNativeAccountId(accountIdMapping) != EmailConstants.NATIVE_BAD_ACC_ID) {
            super.removeUpdatedAccountSettings(accountIdMapping, configurations);
        } else {
            logger.debug("[%s][removeUpdatedAccountSettings] email account [%s] does not exist, need to create it ...",
                    getClass(), accountIdMapping.getEmailAddress());
        }
    }

    /**
     * On success an existing mapping for the account id is rewritten through updateAccountMapping,
     * a new mapping is stored only when none exists, and the notification is cleared in either
     * case.
     */
    @Override
    protected void onCreateAccountResult(PopImapAccount accountSettings, String accountId, boolean result) throws FeatureProcessorException {
        if (result) {
            EmailAccountMapping mapping = mappingStorage.getAccountMapping(accountSettings.getId());
            if (mapping != null) {
                updateAccountMapping(mapping, accountSettings);
            } else {
                logger.debug("[%s][onCreateAccountResult] create new account mapping with id [%s] and settings", getClass(), accountId);
                mappingStorage.storeOrUpdate(doCreateAccountMapping(accountSettings, accountId));
            }
            notificationManager.removeNotification(EmailNotifType.POP_IMAP, accountSettings.getId());
        } else {
            super.onCreateAccountResult(accountSettings, accountId, result);
        }
    }

    /**
     * The replacement carries the old database id, which ties the new composite, user, type,
     * address and container to the existing record; a null setting leaves storage unchanged.
     */
    private void updateAccountMapping(final EmailAccountMapping accountMapping,
                                      final PopImapAccount setting) {
        logger.debug("[%s][updateAccountMapping] update account mapping id [%s] with new settings", getClass(), accountMapping.getNativeId());
        if (setting != null) {
            EmailAccountMapping newMapping = new EmailAccountMappingBuilder()
                    .withDatabaseId(accountMapping.getDatabaseId())
                    .withMobiControlId(setting.getId())
                    .withNativeId(buildCompositeId(setting, 0))
                    .withUserName(setting.getInUser())
                    .withAccountType(setting.getType())
                    .withEmailAddress(setting.getAddress())
                    .withContainer(setting.getContainer())
                    .build();
            mappingStorage.storeOrUpdate(newMapping);
        }
    }
}
