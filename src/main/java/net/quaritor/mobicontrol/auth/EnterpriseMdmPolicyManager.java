/*
 * Extends the base policy manager to also read and write the minimum symbol count, the password
 * history length and the expiration timeout through DevicePolicyManager. Both overrides cast to
 * MdmPasswordPolicy. createDefaultPolicy supplies that type, but passing any other PasswordPolicy
 * to applyPolicy causes a ClassCastException. The policy holds the maximum age in days, while the
 * device holds milliseconds.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Implementation of {@link PasswordPolicyManager} that relies on enterprise MDM special API.
 */
public class EnterpriseMdmPolicyManager extends BasePasswordPolicyManager {
    /**
     * One day in milliseconds: 86,400,000. The L suffix makes later products long arithmetic.
     */
    private static final long PASSWORD_AGE_MULTIPLIER = 24*60*60*1000L;

    @Inject
    public EnterpriseMdmPolicyManager(final DevicePolicyManager devicePolicyManager,
                                      @Admin final ComponentName admin,
                                      final PasswordQualityManager passwordQualityManager,
                                      final MessageBus messageBus,
                                      final Logger logger) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // The cast holds because the base getActivePolicy starts from createDefaultPolicy, which
        // this class overrides.
        final MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy)super.getActivePolicy();
        final DevicePolicyManager dpm = getDevicePolicyManager();
        passwordPolicy.setMinimumNonAlphanumericNumber(dpm.getPasswordMinimumSymbols(getAdmin()));
        // Integer division truncates. A 36-hour timeout (129,600,000 ms) reads back as 1 day.
        passwordPolicy.setMaximumPasswordAge((int)(dpm.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER));
        passwordPolicy.setUniquePasswordsBeforeReuse(dpm.getPasswordHistoryLength(getAdmin()));
        return passwordPolicy;
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy policy) {
        super.doApplyPolicy(policy);
        final MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy)policy;
        getDevicePolicyManager().setPasswordMinimumSymbols(getAdmin(), passwordPolicy.getMinimumNonAlphanumericNumber());
        getDevicePolicyManager().setPasswordHistoryLength(getAdmin(), passwordPolicy.getUniquePasswordsBeforeReuse());
        // the expiration timeout is only set when it has changed
        final long currentPasswordAge = getDevicePolicyManager().getPasswordExpirationTimeout(getAdmin());
        // For example, 90 days gives 7,776,000,000 ms. Multiplying by a long keeps this from
        // overflowing int.
        final long newPasswordAge = passwordPolicy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER;
        // The comparison is in milliseconds. A device timeout that is not a whole number of days
        // never matches, so it gets replaced.
        if (currentPasswordAge != newPasswordAge) {
            getDevicePolicyManager().setPasswordExpirationTimeout(getAdmin(), newPasswordAge);
        }
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    @Override
    protected DevicePolicyManager getDevicePolicyManager() {
        return super.getDevicePolicyManager();
    }
}
