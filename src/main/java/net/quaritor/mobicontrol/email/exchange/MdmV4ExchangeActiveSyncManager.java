/*
 * Changes deletion so that an id which does not resolve to a native account is treated as a
 * pending account. Such an account is removed through the v4 manager's removePendingAccount rather
 * than the parent delete. The constructor keeps its own typed reference to the v4 manager, which
 * it also hands to the parent, so that removePendingAccount can be called on it.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV4ExchangeActiveSyncManager extends MdmV21ExchangeActiveSyncManager {
    /**
     * Same instance that was given to the parent, kept under its v4 type.
     */
    private final SamsungMdmV4ExchangeManager exchangeManager;

    @Inject
    public MdmV4ExchangeActiveSyncManager(@NotNull final SamsungMdmV4ExchangeManager samsungEasManager,
                                          @NotNull CertificateMetadataStorage certificateMetadataStorage,
                                          @NotNull CertificateDataStorage certificateDataStorage,
                                          @NotNull UserNameCorrectorProvider nameCorrectorFactory,
                                          @NotNull final Context context,
                                          @NotNull final Logger logger) {
        super(samsungEasManager, certificateMetadataStorage, certificateDataStorage, nameCorrectorFactory, context, logger);
        exchangeManager = samsungEasManager;
    }

    @Override
    public boolean deleteAccount(@NotNull final CompositeNativeEmailAccount accountId) throws ExchangeManagerException {
        boolean result;
        final long mdmAccountId = getMdmAccountId(accountId);
        // The bad-id constant means no native account matched; any other value goes to the parent
        // delete.
        if (mdmAccountId != EmailConstants.NATIVE_BAD_ACC_ID) {
            result = super.deleteAccount(accountId);
        } else {
            // The unresolved id is split as a composite, so it must carry e-mail, user, domain and
            // server at their EmailConstants indexes.
            String[] params = decomposeAccountId(accountId.getNativeId());
            getLogger().debug("[%s][deleteAccount] remove pending account: [%s]",
                    MdmV4ExchangeActiveSyncManager.class.getSimpleName(), accountId.getNativeId());
            // The argument order is e-mail, user, domain, server; domain is null when the
            // composite held the \NULL\ marker.
            exchangeManager.removePendingAccount(accountId.getContainer(), params[EmailConstants.INDEX_EMAIL], params[EmailConstants.INDEX_USER], params[EmailConstants.INDEX_DOMAIN], params[EmailConstants.INDEX_SERVER]);
            // Reported as success without any result from removePendingAccount.
            result = true;
        }

        return result;
    }
}
