/*
 * Creates, looks up, updates and deletes POP/IMAP email accounts through an injected device
 * account manager, and keeps the account-mapping storage and per-account notifications in step
 * with the results. Here the stored native reference is simply the manager's numeric account id
 * written in decimal. buildCompositeId and findNativeAccountId are the two hooks that turn an id
 * into a stored reference and back, so a subclass that changes the format must override both.
 * doCreateAccount makes the account and then pushes the remaining settings through the private
 * doUpdateAccount on the new id. onCreateAccountResult, called with the outcome, either stores the
 * mapping or sends an error message on the bus.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.email.SamsungMdmV2AccountManager;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailReportHelper;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.email.popimap.processor.BasePopImapProcessorService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.jetbrains.annotations.NotNull;

public class MdmV2PopImapProcessorService extends BasePopImapProcessorService {
    /**
     * Values of getEmailNotification: 1 turns on always-vibrate and 2 turns on silent-vibrate; any
     * other value leaves both off in doUpdateAccount.
     */
    private static final int VIBRATION_SILENT = 2;
    private static final int VIBRATION_ALWAYS = 1;
    /**
     * Modes for sendConfigErrorToDS, choosing between the localized create error and the localized
     * modify error.
     */
    private static final int CONFIG_CREATE = 1;
    private static final int CONFIG_MODIFY = 2;
    private final SamsungMdmV2AccountManager samsungManager;
    private final EmailNotificationManager notificationManager;
    private final MessageBus messageBus;
    private final EmailAccountMappingStorage mappingStorage;
    private final Context context;
    private final Logger logger;

    /**
     * Hands the shared collaborators to the base class and also keeps its own references for this
     * class's methods.
     */
    @Inject
    public MdmV2PopImapProcessorService(
            @NotNull SamsungMdmV2AccountManager samsungManager,
            @NotNull EmailNotificationManager notificationManager,
            @NotNull EmailAccountMappingStorage mappingStorage,
            @NotNull MessageBus messageBus,
            @NotNull Context context,
            @NotNull Logger logger) {
        super(notificationManager, mappingStorage, messageBus, context, logger);
        this.samsungManager = samsungManager;
        this.notificationManager = notificationManager;
        this.mappingStorage = mappingStorage;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;

    }

    /**
     * Ignores the settings and writes the id in decimal, so 42 becomes "42"; findNativeAccountId
     * parses it back, so an override of one needs a matching override of the other.
     */
    protected String buildCompositeId(PopImapAccount settings, long nativeAccId) {
        return String.valueOf(nativeAccId);
    }

    /**
     * A null mapping gives NATIVE_BAD_ACC_ID; otherwise the stored native id is parsed as a
     * decimal int, so it must be the plain number that buildCompositeId wrote.
     */
    protected long findNativeAccountId(EmailAccountMapping mapping) throws FeatureProcessorException {
        return (mapping == null) ? EmailConstants.NATIVE_BAD_ACC_ID : Integer.parseInt(mapping.getNativeId());
    }

    /**
     * Builds the mapping stored after a successful create, keeping the native id argument exactly
     * as given together with the account id, incoming user, type, address and container.
     */
    @Override
    protected EmailAccountMapping doCreateAccountMapping(PopImapAccount settings, String nativeAccountId) {
        return new EmailAccountMappingBuilder()
                .withMobiControlId(settings.getId())
                .withNativeId(nativeAccountId)
                .withUserName(settings.getInUser())
                .withAccountType(settings.getType())
                .withEmailAddress(settings.getAddress())
                .withContainer(settings.getContainer())
                .build();
    }

    /**
     * The account counts as existing when getNativeAccountId returns a non-empty string, which it
     * does only when some lookup gives a non-negative id.
     */
    @Override
    public boolean isAccountExist(Context context, PopImapAccount mapping) throws FeatureProcessorException {
        String nativeAccountId = getNativeAccountId(context, mapping);
        return !TextUtils.isEmpty(nativeAccountId);
    }

    /**
     * Tries up to three lookups in the account's container and stops at the first non-negative id:
     * the address with the type name in upper case, then the address in lower case, then the
     * incoming user with the type name unchanged. For a display name "Imap", the tries would be
     * "IMAP", "imap" and then "Imap". If all three fail, the result is an empty string rather than
     * a number.
     */
    @Override
    public String getNativeAccountId(Context context, PopImapAccount mapping) throws FeatureProcessorException {
        String emailTypeName = mapping.getType().getDisplayName();
        long id = samsungManager.getAccountId(mapping.getContainer(), mapping.getAddress(), mapping.getInHost(),
                emailTypeName.toUpperCase(Locale.ENGLISH));
        if (id < 0) {
            id = samsungManager.getAccountId(mapping.getContainer(), mapping.getAddress(), mapping.getInHost(),
                    emailTypeName.toLowerCase(Locale.ENGLISH));
        }
        if (id < 0) {
            id = samsungManager.getAccountId(mapping.getContainer(), mapping.getInUser(), mapping.getInHost(),
                    emailTypeName);
        }
        return (id >= 0) ? Long.toString(id) : "";
    }

    /**
     * The create call carries only address, protocol, servers, ports and credentials, and the
     * outgoing protocol is always "smtp". The reference id is returned on success, and
     * "BAD_ACCOUNT" is returned when the manager reports NATIVE_BAD_ACC_ID.
     */
    @Override
    protected String doCreateAccount(PopImapAccount accountSettings) throws FeatureProcessorException {
        logger.debug("[%s][createAccount] Creating account, config=%s", getClass().getSimpleName(), accountSettings);

        String inUser = accountSettings.getInUser();
        String inPassword = accountSettings.getInPassword();
        String outUser = accountSettings.getOutUser();
        String outPassword = accountSettings.getOutPassword();

        long nativeAccId = samsungManager.createAccount(
                accountSettings.getContainer(), accountSettings.getAddress(),
                accountSettings.getProtocol(), accountSettings.getInHost(),
                accountSettings.getInPort(), inUser, inPassword,
                "smtp", accountSettings.getOutHost(),
                accountSettings.getOutPort(), outUser, outPassword);

        String compositeId;

        if (nativeAccId == EmailConstants.NATIVE_BAD_ACC_ID) {
            compositeId = "BAD_ACCOUNT";
        } else {
            // Sync interval, vibration, signature, SSL, certificate and path-prefix options are
            // not part of the create call, so they are applied here to the new id before the
            // reference is built.
            doUpdateAccount(accountSettings, nativeAccId);

            compositeId = buildCompositeId(accountSettings, nativeAccId);
            logger.debug("[%s][createAccount] Created account {%s}, reference id = %s",
                    getClass().getSimpleName(), accountSettings.getAddress(), compositeId);

            // The configured event is posted on the bus only for accounts in the device container.
            if (accountSettings.getContainer().isDevice()) {
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.samsung.email.CONFIGURED");
            }
        }

        return compositeId;
    }

    /**
     * If the stored mapping cannot be resolved to a native id, a modify error is reported and
     * logged and the account is left untouched; otherwise every setting is reapplied through the
     * private overload.
     */
    @Override
    protected void doUpdateAccount(EmailAccountMapping accountIdMapping, PopImapAccount accountSettings)
            throws FeatureProcessorException {
        long nativeAccId = findNativeAccountId(accountIdMapping);
        if (nativeAccId == EmailConstants.NATIVE_BAD_ACC_ID) {
            sendConfigErrorToDS(CONFIG_MODIFY, accountSettings.getType());

            logger.error("[%s][doUpdateAccount] Failed updating account {id=%s} due to invalid native Id",
                    getClass().getSimpleName(), accountSettings.getId());
        } else {
            doUpdateAccount(accountSettings, nativeAccId);
        }
    }


    /**
     * Finds the mapping by its stored native reference and deletes the account in the mapping's
     * container. It returns false when no mapping exists, when the id resolves to
     * NATIVE_BAD_ACC_ID, or when the manager reports failure, and it never removes the mapping
     * from storage.
     */
    @Override
    protected boolean doDeleteAccount(String nativeAccountId) throws FeatureProcessorException {

        boolean result = false;

        Optional<EmailAccountMapping> accountMapping = mappingStorage.getMappingByNativeId(nativeAccountId);

        if (accountMapping.isPresent()) {

            EmailAccountMapping mapping = accountMapping.get();
            long nativeId = findNativeAccountId(mapping);
            if (nativeId != EmailConstants.NATIVE_BAD_ACC_ID) {
                logger.debug("[%s][doDeleteAccount] Deleting account, account {id=%s}, refId=%s",
                        getClass().getSimpleName(), mapping.getMobiControlId(),
                        nativeId);

                result = samsungManager.deleteAccount(mapping.getContainer(), nativeId);
                if (!result) {
                    logger.error("[%s][doDeleteAccount] Failed to delete account id=%s",
                            getClass().getSimpleName(), nativeId);
                }
            } else {
                logger.warn("[%s][doDeleteAccount] No action, native account wasn't found  {id=%s}, refId=%s",
                        getClass().getSimpleName(), mapping.getMobiControlId(),
                        nativeId);
            }
        }
        return result;
    }

    /**
     * On success the mapping built from the settings and the returned id is stored, and the
     * account's POP/IMAP notification is cleared. On failure an "imap" lookup on the same address
     * and host is made for the log, and a create error is sent in both branches. The notification
     * is cleared only when that lookup finds an account.
     */
    @Override
    protected void onCreateAccountResult(PopImapAccount accountSettings,
                                         String accountId, boolean result)
            throws FeatureProcessorException {
        if (result) {
            mappingStorage.storeOrUpdate(doCreateAccountMapping(accountSettings, accountId));
            notificationManager.removeNotification(EmailNotifType.POP_IMAP, accountSettings.getId());
        } else {
            long nativeAccId = samsungManager.getAccountId(accountSettings.getContainer(), accountSettings.getAddress(),
                    accountSettings.getInHost(), "imap");

            logger.error("[%s][onCreateAccountResult] Failed creating email account {id=%s, nativeAccId=%s}",
                    getClass().getSimpleName(), accountSettings.getId(), nativeAccId);
            if (nativeAccId == EmailConstants.NATIVE_BAD_ACC_ID) {
                sendConfigErrorToDS(CONFIG_CREATE, accountSettings.getType());
            } else {
                notificationManager.removeNotification(EmailNotifType.POP_IMAP, accountSettings.getId());
                sendConfigErrorToDS(CONFIG_CREATE, accountSettings.getType());
            }
        }
    }

    /**
     * Starts from a generic message and swaps in the localized create or modify error for the
     * account type; any other mode keeps the generic text. Any exception, including one from the
     * resource lookup or from sending, is logged and not rethrown, so reporting cannot fail the
     * caller.
     */
    private void sendConfigErrorToDS(int configMode, EmailType accType) {
        try {
            String msg = "Failed to create/update email account";
            if (configMode == CONFIG_CREATE) {
                msg = context.getString(EmailReportHelper.getCreateError(accType));
            } else if (configMode == CONFIG_MODIFY) {
                msg = context.getString(EmailReportHelper.getModifyError(accType));
            }
            messageBus.sendMessage(DsMessage.make(msg, McEvent.DEVICE_ERROR, LogLevel.ERROR));
        } catch (Exception e) {
            logger.error("[%s][sendConfigErrorToDS] Failed sending config error report to DS", getClass().getSimpleName(), e);
        }
    }

    /**
     * Both vibration flags come from the same notification value, so at most one of them is true.
     */
    private void doUpdateAccount(PopImapAccount settings, long nativeAccId) throws FeatureProcessorException {
        boolean alwaysVibrate = isAlwaysVibrate(settings.getEmailNotification());
        boolean silentVibrate = isSilentVibrate(settings.getEmailNotification());

        // Each setter targets nativeAccId in the given container, and sendAccountsChangedBroadcast
        // comes last, after all settings are set.
        samsungManager.createConfigurationBuilder(settings.getContainer())
                .setSyncInterval(settings.getSyncInterval(), nativeAccId)
                .setAlwaysVibrateOnEmailNotification(alwaysVibrate, nativeAccId)
                .setSilentVibrateOnEmailNotification(silentVibrate, nativeAccId)
                .setSignature(settings.getSignature(), nativeAccId)
                .setInComingServerAcceptAllCertificates(settings.isInAcceptAllCert(), nativeAccId)
                .setInComingServerSSL(settings.isInUseSSL(), nativeAccId)
                .setInComingServerPathPrefix(settings.getInPrefix(), nativeAccId)
                .setOutGoingServerAcceptAllCertificates(settings.isOutAcceptAllCert(), nativeAccId)
                .setOutGoingServerSSL(settings.isOutUseSSL(), nativeAccId)
                .setOutGoingServerPathPrefix(settings.getOutPrefix(), nativeAccId)
                .sendAccountsChangedBroadcast();

        logger.debug("[%s][doUpdateAccount] Updated",
                getClass().getSimpleName());

    }

    private static boolean isAlwaysVibrate(int notification) {
        return VIBRATION_ALWAYS == notification;
    }

    private static boolean isSilentVibrate(int notification) {
        return VIBRATION_SILENT == notification;
    }

}
