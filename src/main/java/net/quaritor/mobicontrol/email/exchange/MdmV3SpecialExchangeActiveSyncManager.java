/*
 * Adds one step to the parent's account creation: once the post-creation hook runs, the e-mail
 * forwarding permission for the account's address is set through EmailPolicy. The constructor
 * hands the certificate storages, name corrector provider, context and logger to the parent and
 * keeps the policy for that step.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.app.enterprise.EmailPolicy;
import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.email.SamsungMdmV21ExchangeManager;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * In addition to its parent: calls setAllowEmailForwarding during new account set up.
 */

public class MdmV3SpecialExchangeActiveSyncManager extends MdmV211ExchangeActiveSyncManager {
    /**
     * Injected policy, used only by postCreateNewAccount.
     */
    private final EmailPolicy emailPolicy;

	@Inject
	public MdmV3SpecialExchangeActiveSyncManager(@NotNull final SamsungMdmV21ExchangeManager samsungEasManager,
			@NotNull CertificateMetadataStorage certificateMetadataStorage,
                                                 @NotNull CertificateDataStorage certificateDataStorage,
                                                 @NotNull UserNameCorrectorProvider nameCorrectorFactory,
                                                 @NotNull EmailPolicy emailPolicy,
                                                 @NotNull final Context context,
                                                 @NotNull final Logger logger) {
		super(samsungEasManager, certificateMetadataStorage, certificateDataStorage, nameCorrectorFactory, context, logger);
        this.emailPolicy = emailPolicy;
    }

    @Override
    protected void postCreateNewAccount (@NotNull final ExchangeAccount easSettings) {
        // Keeps the parent's post-creation behaviour, then adds the forwarding rule.
        super.postCreateNewAccount(easSettings);

        // Skipped when the address is empty; otherwise the account's isAllowForwarding flag is
        // applied to that address.
        if (!TextUtils.isEmpty(easSettings.getEmailAddress())) {
            emailPolicy.setAllowEmailForwarding(easSettings.getEmailAddress(), easSettings.isAllowForwarding());
        }
    }
}
