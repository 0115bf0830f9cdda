/*
 * Extends the MDM v2.1 Exchange manager and only changes how accounts are deleted: deletion goes
 * through a service request to the email app instead of the manager. The numeric MDM account id is
 * resolved from the composite account, placed alone in an id array, and sent with the external
 * delete action and fixed extras.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.email.SamsungMdmV21ExchangeManager;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV211ExchangeActiveSyncManager extends MdmV21ExchangeActiveSyncManager {
    private static final String ACTION_DELETE_ACCOUNT = "com.android.email.intent.action.ACTION_EXTERNAL_ACCOUNT_DELETE";

    @Inject
    public MdmV211ExchangeActiveSyncManager(
        @NotNull SamsungMdmV21ExchangeManager samsungEasManager,
        @NotNull CertificateMetadataStorage certificateMetadataStorage,
        @NotNull CertificateDataStorage certificateDataStorage,
        @NotNull UserNameCorrectorProvider nameCorrectorFactory,
        @NotNull Context context,
        @NotNull Logger logger) {
        super(samsungEasManager, certificateMetadataStorage, certificateDataStorage, nameCorrectorFactory, context, logger);
    }

    @Override
    public boolean deleteAccount(final CompositeNativeEmailAccount accountId) throws ExchangeManagerException {
        final long mdmAccountId = getMdmAccountId(accountId);
        // The extra takes an array of ids, but only this one account's id is sent.
        final String[] accountIds = {Long.toString(mdmAccountId)};
        final Intent intent = new Intent(ACTION_DELETE_ACCOUNT);
        intent.putExtra("intentType", 400);
        intent.putExtra("id_array", accountIds);
        intent.putExtra("action", 6);
        getContext().startService(intent);
        // Returns true as soon as the service start is requested, without waiting to learn whether
        // the delete worked.
        return true;
    }
}
