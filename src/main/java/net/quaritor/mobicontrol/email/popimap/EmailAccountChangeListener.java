/*
 * Listens on the message bus for the results of adding and deleting email accounts, and finds the
 * stored account mapping whose email address and incoming server match the reported ones. A
 * successful add writes the reported account id into that mapping and clears its notification. A
 * failed add fills the matching stored configuration with the mapping's user name and address and
 * raises a notification for it. Every result is then passed to the policy error handler with a
 * mode chosen from the message destination.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.email.EmailAccountPolicyErrorHandler;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.EmailConfigurationStorage;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

@Subscribe({
        @To("edm.intent.action.EMAIL_ACCOUNT_ADD_RESULT"),
        @To("edm.intent.action.EMAIL_ACCOUNT_DELETE_RESULT")
})
public class EmailAccountChangeListener implements MessageListener {
    private static final String UNKNOWN_PROTOCOL = "UNKNOWN";
    private static final String TAG = "EmailAccountChangeListener";

    private final EmailAccountMappingStorage mappingStorage;
    private final EmailAccountPolicyErrorHandler errorHandler;
    private final EmailNotificationManager notificationManager;
    private final EmailConfigurationStorage configurationStorage;

    @Inject
    public EmailAccountChangeListener(EmailAccountMappingStorage mappingStorage, EmailAccountPolicyErrorHandler errorHandler,
            EmailNotificationManager notificationManager, EmailConfigurationStorage configurationStorage, Logger logger) {

        this.mappingStorage = mappingStorage;
        this.errorHandler = errorHandler;
        this.notificationManager = notificationManager;
        this.configurationStorage = configurationStorage;

        this.logger = logger;
    }

    private final Logger logger;

    @Override
    public void receive(Message message) throws MessageListenerException {
        final Bundle extraData = message.getExtraData();

        // A missing result extra defaults to 1, so it is treated as a failure; only 0 counts as
        // success on an add.
        int errorCode = extraData.getInt("result", 1);
        String incomingProtocol = extraData.getString("protocol");
        if (null == incomingProtocol) {
            incomingProtocol = UNKNOWN_PROTOCOL;
        }
        String emailAddress = extraData.getString("email_id");
        String incomingServerAddress = extraData.getString("receive_host");
        // Defaults to -1 when absent; on a successful add this value is stored as text, e.g. "-1",
        // as the mapping's native id.
        long accountId = extraData.getLong("account_id", -1);
        logger.debug("[%s][onReceive] Received intent: errorCode=%d, incomingProtocol=%s, emailAddress=%s, incomingServerAddress=%s, accountId=%d",
                TAG, errorCode, incomingProtocol, emailAddress, incomingServerAddress, accountId);

        // Mode 1 for an add result, 3 for a delete result; 2 remains only for any other
        // destination.
        int configMode = 2;
        // Looked up before branching because both the success and the failure paths of an add need
        // it; it is null when no stored mapping matches.
        EmailAccountMapping mapping = getAccountMapping(emailAddress, incomingServerAddress);

        if ("edm.intent.action.EMAIL_ACCOUNT_ADD_RESULT".equals(message.getDestination())) {
            configMode = 1;
            if (0 == errorCode) {
                updateAccountIdInMapping(String.valueOf(accountId), mapping);
                // remove corresponding PIM notifications
                if (mapping != null) {
                    // The notification is removed as POP_IMAP type whatever the mapping's account
                    // type is.
                    notificationManager.removeNotification(EmailNotifType.POP_IMAP, mapping.getMobiControlId());
                }
            } else if (mapping != null) {
                // On a failed add, the configuration object read from storage gets the mapping's
                // user name and address before being attached to a notification; nothing happens
                // when no mapping or configuration is found.
                EmailConfiguration account = getAccount(mapping);
                if (account != null) {
                    // The casts line up with getAccount, which reads Exchange storage for Exchange
                    // mappings and POP/IMAP storage for all others.
                    if (EmailType.EXCHANGE.equals(mapping.getAccountType())) {
                        ((BaseExchangeAccount) account).setUser(mapping.getUserName());
                        ((BaseExchangeAccount) account).setEmailAddress(mapping.getEmailAddress());
                    } else {
                        ((PopImapAccount) account).setInUser(mapping.getUserName());
                        ((PopImapAccount) account).setAddress(mapping.getEmailAddress());
                    }

                    notificationManager.addNotification(EmailNotifType.from(mapping.getAccountType()), account);
                }
            }
        } else if ("edm.intent.action.EMAIL_ACCOUNT_DELETE_RESULT".equals(message.getDestination())) {
            configMode = 3;
        }

        // Runs for every message, with the raw result code, so success and failure reporting both
        // go through the error handler.
        errorHandler.handleConfigError(configMode, errorCode, emailAddress);
    }

    /**
     * Returns the stored configuration whose id matches the mapping's MobiControl id, or {@code null} if there is none.
     */
    private EmailConfiguration getAccount(EmailAccountMapping accountIdMapping) {
        // Any account type other than Exchange, including POP and IMAP, is read from the combined
        // POP_IMAP storage.
        EmailType emailType;
        if (EmailType.EXCHANGE.equals(accountIdMapping.getAccountType())) {
            emailType = EmailType.EXCHANGE;
        } else {
            emailType = EmailType.POP_IMAP;
        }
        Map<String, EmailConfiguration> accounts = configurationStorage.readAll(emailType);

        for (Map.Entry<String, EmailConfiguration> account : accounts.entrySet()) {
            if (account.getKey().equals(accountIdMapping.getMobiControlId())) {
                return account.getValue();
            }
        }
        return null;

    }

    /**
     * Stores the native account ID in the corresponding email mapping record, so that the email address can be
     * associated with the account ID.
     */
    private void updateAccountIdInMapping(String nativeId, EmailAccountMapping map) {
        logger.debug("[%s][updateAccountIdInMapping] update account mapping [%s] with new [NativeId = %s]",
                TAG, map, nativeId);
        // A null mapping, meaning no match for the reported address and server, leaves storage
        // untouched apart from the debug log.
        if (map != null) {
            // Copies every field of the existing record, including its database id, and replaces
            // only the native id with the value passed in.
            EmailAccountMapping updatedAccountMapping = new EmailAccountMappingBuilder()
                    .withDatabaseId(map.getDatabaseId())
                    .withMobiControlId(map.getMobiControlId())
                    .withNativeId(nativeId)
                    .withUserName(map.getUserName())
                    .withAccountType(map.getAccountType())
                    .withEmailAddress(map.getEmailAddress())
                    .withContainer(map.getContainer())
                    .build();
            mappingStorage.storeOrUpdate(updatedAccountMapping);
        }
    }

    /**
     * Returns the stored mapping with a matching email address and incoming server address;
     * returns {@code null} if there is no such mapping.
     */
    private EmailAccountMapping getAccountMapping(String emailAddress, String incomingServerAddress) {
        // Mappings of Exchange, POP and IMAP types are searched; both comparisons ignore case and
        // the first match in the map's iteration order wins.
        Map<String, EmailAccountMapping> accounts = mappingStorage.getAllMappingsWithId(EmailType.EXCHANGE,
                EmailType.POP, EmailType.IMAP);
        if (accounts != null && !accounts.isEmpty()) {
            for (EmailAccountMapping accountIdMapping : accounts.values()) {
                if (emailAddress.equalsIgnoreCase(accountIdMapping.getEmailAddress()) &&
                        incomingServerAddress.equalsIgnoreCase(getServerAddress(accountIdMapping))) {
                    logger.debug("[%s] Found matching mapping record for email: [map = %s]",
                            TAG, accountIdMapping);
                    return accountIdMapping;
                }
            }
        }

        return null;
    }

    // Splits the composite native id and returns the server part only when there are more than
    // three parts; with three or fewer, for example a plain numeric id, it returns an empty
    // string, which matches only an empty incoming server address.
    private String getServerAddress(EmailAccountMapping accountIdMapping) {
        String[] nativeId = EmailConstants.COMPOSITE_ID_SEPARATOR_PATTERN.split(accountIdMapping.getNativeId());
        // the server part of the composite native id sits at a different position for Exchange accounts
        return (nativeId.length > 3 ? (accountIdMapping.getAccountType().equals(EmailType.EXCHANGE) ? nativeId[EmailConstants.INDEX_SERVER] : nativeId[EmailConstants.INDEX_SERVER_ADDRESS]) : "");
    }
}
