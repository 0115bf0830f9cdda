/*
 * Extends the V3 handling so a stored native reference may be either a value matching
 * EmailConstants.DIGITS_PATTERN, which is parsed directly, or a V3 composite, which is resolved by
 * lookup. Deletion also cleans up accounts the manager cannot delete: it removes the pending
 * account named by the composite and drops the stored mapping.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.common.EmailAccountMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountMappingStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.notification.EmailNotificationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class MdmV4PopImapProcessorService extends MdmV3PopImapProcessorService {
    private final SamsungMdmV4AccountManager samsungManager;
    private final Logger logger;
    private final EmailAccountMappingStorage mappingStorage;

    @Inject
    public MdmV4PopImapProcessorService(final SamsungMdmV4AccountManager samsungManager,
                                        final EmailNotificationManager notificationManager,
                                        final EmailAccountMappingStorage mappingStorage,
                                        final MessageBus messageBus, final Context context, final Logger logger) {
        super(samsungManager, notificationManager, mappingStorage, messageBus, context, logger);
        this.samsungManager = samsungManager;
        this.mappingStorage = mappingStorage;
        this.logger = logger;
    }

    /**
     * Returns true only when the manager deletes the resolved account. When the id cannot be
     * resolved or the deletion fails, the stored mapping is deleted, and for a composite of four
     * or more parts the pending account for its address, protocol and host is removed. The method
     * still returns false in that case, and it returns false when no mapping exists.
     */
    @Override
    protected boolean doDeleteAccount(String nativeAccountId) throws FeatureProcessorException {
        boolean result = false;

        Optional<EmailAccountMapping> accountMapping = mappingStorage.getMappingByNativeId(nativeAccountId);
        if (accountMapping.isPresent()) {

            EmailAccountMapping mapping = accountMapping.get();
            long mdmAccountId = findNativeAccountId(mapping);
            if (mdmAccountId == EmailConstants.NATIVE_BAD_ACC_ID || !samsungManager.deleteAccount(mapping.getContainer(), mdmAccountId)) {
                final String[] params = decomposeAccountId(mapping.getNativeId());
                if (params != null) {
                    logger.debug("[%s][doDeleteAccount] remove pending account [%s]", getClass(), mapping.getNativeId());
                    samsungManager.removePendingAccount(mapping.getContainer(), params[EmailConstants.INDEX_EMAIL_ADDRESS], params[EmailConstants.INDEX_PROTOCOL], params[EmailConstants.INDEX_SERVER_ADDRESS]);
                }
                mappingStorage.delete(mapping);
            } else {
                result = true;
            }

        }
        return result;
    }

    /**
     * A native id matching DIGITS_PATTERN is parsed with Long.parseLong without asking the
     * manager; any other value goes through the V3 split and lookup.
     */
    @Override
    protected long findNativeAccountId(final EmailAccountMapping mapping) throws FeatureProcessorException {
        return mapping == null ? EmailConstants.NATIVE_BAD_ACC_ID :
                EmailConstants.DIGITS_PATTERN.matcher(mapping.getNativeId()).matches() ? Long.parseLong(mapping.getNativeId()) :
                        super.findNativeAccountId(mapping);
    }

    /**
     * Splits on the shared separator pattern and returns the parts only when there are more than
     * three, so a four-part composite is kept while a value with three or fewer parts gives null.
     */
    private static String[] decomposeAccountId(String accountId) {
        String[] credentials = EmailConstants.SEPARATOR_PATTERN.split(accountId);
        if (credentials.length <= 3) {
            credentials = null;
        }
        return credentials;
    }

}
