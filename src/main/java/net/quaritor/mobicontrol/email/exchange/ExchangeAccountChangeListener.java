/*
 * Reacts to the results of Exchange account add and delete requests that arrive on the message
 * bus. Each message's extras carry a result code, the native account id, the email address and the
 * server host. After a successful add, the matching stored Exchange mapping is rewritten with the
 * new account id and its notification is removed. After a successful delete, the matching mapping
 * is deleted from storage. Every message, whether it succeeded or not, ends by passing its result
 * to the error handler with a mode: 1 for add, 3 for delete, 2 for any other destination.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailAccountPolicyErrorHandler;
import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotifType;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.Nullable;

/**
 * Updates or deletes account mappings on Exchange account add and delete results
 * and passes the result to the configuration error handler.
 */
@Subscribe({ @To("edm.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT"), @To("edm.intent.action.EXCHANGE_ACCOUNT_DELETE_RESULT") })
public class ExchangeAccountChangeListener implements MessageListener {

    private static final String TAG = "ExchangeAccountChangeListener";

    private final EmailAccountMappingStorage mappingStorage;

    private final EmailNotificationManager notificationManager;

    private final Logger logger;

    private final EmailAccountPolicyErrorHandler errorHandler;

    @Inject
    public ExchangeAccountChangeListener(EmailAccountMappingStorage mappingStorage,
            EmailAccountPolicyErrorHandler errorHandler,
            EmailNotificationManager notificationManager,
            Logger logger
    ) {
        this.mappingStorage = mappingStorage;
        this.notificationManager = notificationManager;
        this.logger = logger;
        this.errorHandler = errorHandler;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        Bundle extraData = message.getExtraData();

        // A missing result extra defaults to 1, so it is handled as a failure, because only 0
        // counts as success below.
        int errorCode = extraData.getInt("result", 1);
        // -1 is used when the id extra is absent, and on success it would be written into the
        // mapping as the string "-1".
        long accountId = extraData.getLong("account_id", -1L);
        String emailAddress = extraData.getString("email_id");
        String serverAddress = extraData.getString("server_host");

        logger.debug("[%s][onReceive] Received intent: errorCode=%d, accountId=%d, emailAddress=%s, serverAddress=%s", TAG, errorCode, accountId, emailAddress, serverAddress);

        // Mode 2 is kept only when the destination is neither of the two subscribed actions.
        int configMode = 2;
        if ("edm.intent.action.EXCHANGE_ACCOUNT_ADD_RESULT".equals(message.getDestination())) {
            configMode = 1;
            if (errorCode == 0) {
                EmailAccountMapping mapping = getAccountMappingByAddress(emailAddress, serverAddress);
                if (mapping != null) {
                    // The address lookup runs before the id is replaced, because matching relies
                    // on the old composite native id.
                    updateAccountIdInMapping(String.valueOf(accountId), mapping);
                    notificationManager.removeNotification(EmailNotifType.EXCHANGE, mapping.getMobiControlId());
                }
            }
        } else if ("edm.intent.action.EXCHANGE_ACCOUNT_DELETE_RESULT".equals(message.getDestination())) {
            configMode = 3;
            if (errorCode == 0) {
                // When no mapping matches, the lookup returns null, and that null is what gets
                // passed to delete.
                mappingStorage.delete(getAccountMappingByAddress(emailAddress, serverAddress));
            }
        }

        // Runs for failures too, so the error handler receives every non-zero result code together
        // with the email address.
        errorHandler.handleConfigError(configMode, errorCode, emailAddress);
    }

    private void updateAccountIdInMapping(String nativeId, EmailAccountMapping mapping) {
        logger.debug("[%s][updateAccountIdInMapping] update account mapping [%s] with new [NativeId = %s]", TAG, mapping, nativeId);

        if (mapping != null) {
            // A new mapping is built because only the native id changes. Every other field,
            // including the database id, is copied from the found mapping.
            final EmailAccountMapping newMapping = new EmailAccountMappingBuilder()
                    .withDatabaseId(mapping.getDatabaseId())
                    .withMobiControlId(mapping.getMobiControlId())
                    .withNativeId(nativeId)
                    .withUserName(mapping.getUserName())
                    .withAccountType(mapping.getAccountType())
                    .withEmailAddress(mapping.getEmailAddress())
                    .withContainer(mapping.getContainer())
                    .build();

            mappingStorage.storeOrUpdate(newMapping);
        }
    }

    @Nullable
    private EmailAccountMapping getAccountMappingByAddress(String emailAddress, String serverAddress) {
        Map<String, EmailAccountMapping> easMappings = mappingStorage.getAllMappingsWithId(EmailType.EXCHANGE);
        // A null or empty map from storage means no match.
        if (easMappings == null || easMappings.isEmpty()) {
            return null;
        }
        Collection<EmailAccountMapping> accountIdMappings = easMappings.values();
        // The first mapping that matches is returned, so when several match, the one that comes
        // first in the map's value order wins.
        for (EmailAccountMapping mapping : accountIdMappings) {
            String[] credentials = EmailConstants.COMPOSITE_ID_SEPARATOR_PATTERN.split(mapping.getNativeId());
            // Only native ids that split into more than three parts are compared; shorter ids are
            // skipped and never match.
            if (credentials.length > 3) {
                // Email and server are compared ignoring case, so "User@Host" matches "user@host".
                if (emailAddress.equalsIgnoreCase(credentials[EmailConstants.INDEX_EMAIL]) && serverAddress.equalsIgnoreCase(credentials[EmailConstants.INDEX_SERVER])) {
                    logger.debug("[%s] Found matching mapping record for email: [map = %s]", TAG, mapping);
                    return mapping;
                }
            }
        }
        return null;
    }

}
