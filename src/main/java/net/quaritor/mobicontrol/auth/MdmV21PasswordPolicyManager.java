/*
 * Extends the base password policy manager with settings held by an injected device PasswordPolicy
 * object: minimum complex characters, password expiry and password history. getActivePolicy copies
 * these into the policy the base class returns. doApplyPolicy writes them to the device after the
 * base class applies its own part. Both steps cast to MdmPasswordPolicy.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Implementation of {@link BasePasswordPolicyManager} for MDM v2.1 devices.
 */
public class MdmV21PasswordPolicyManager extends BasePasswordPolicyManager {
    /**
     * Expiry value written when the device rejects the requested one, passed to setPasswordExpires
     * like the requested age.
     */
    private static final int MAX_PASSWORD_AGE = 24;
    private final android.app.enterprise.PasswordPolicy passwordPolicy;

    /**
     * Injectable constructor.
     *
     * @param devicePolicyManager       - instance of {@link DevicePolicyManager}.
     * @param admin                     - instance of component name.
     * @param passwordPolicy            - instance of {@link android.app.enterprise.PasswordPolicy}.
     * @param passwordQualityManager    - instance of {@link PasswordQualityManager}.
     */
    @Inject
    public MdmV21PasswordPolicyManager(DevicePolicyManager devicePolicyManager,
                                       @Admin ComponentName admin,
                                       android.app.enterprise.PasswordPolicy passwordPolicy,
                                       PasswordQualityManager passwordQualityManager,
                                       MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
        // Construction fails on a null device policy, after the base constructor has already run.
        Assert.notNull(passwordPolicy, "PasswordPolicy parameter can't be null.");
        this.passwordPolicy = passwordPolicy;
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // The cast throws ClassCastException if the base returns a PasswordPolicy that is not an
        // MdmPasswordPolicy.
        MdmPasswordPolicy samsungPasswordPolicy = (MdmPasswordPolicy) super.getActivePolicy();

        samsungPasswordPolicy.setMinimumNonAlphanumericNumber(passwordPolicy.getMinPasswordComplexChars(getAdmin()));

        samsungPasswordPolicy.setMaximumPasswordAge(passwordPolicy.getPasswordExpires(getAdmin()));
        samsungPasswordPolicy.setUniquePasswordsBeforeReuse(passwordPolicy.getPasswordHistory(getAdmin()));

        return samsungPasswordPolicy;
    }

    @Override
    protected void doApplyPolicy(PasswordPolicy policy) {
        super.doApplyPolicy(policy);
        MdmPasswordPolicy samsungPasswordPolicy = (MdmPasswordPolicy) policy;
        passwordPolicy.setMinPasswordComplexChars(getAdmin(), samsungPasswordPolicy.getMinimumNonAlphanumericNumber());
        // Expiry is written only when it changes. For example, current 30 with requested 30 skips
        // the call, while current 30 with requested 0 writes 0. The long age is narrowed to int by
        // a plain cast, so values beyond the int range wrap.
        int currentPasswordAge = passwordPolicy.getPasswordExpires(getAdmin());
        int newPasswordAge = (int) samsungPasswordPolicy.getMaximumPasswordAge();
        if (currentPasswordAge != newPasswordAge) {
            try {
                passwordPolicy.setPasswordExpires(getAdmin(), newPasswordAge);
            }
            catch (IllegalArgumentException e) {
                // The requested age was rejected; fall back to the maximum supported password age.
                passwordPolicy.setPasswordExpires(getAdmin(), MAX_PASSWORD_AGE);
            }
        }
        // History is written on every apply, whether or not it changed.
        passwordPolicy.setPasswordHistory(getAdmin(), samsungPasswordPolicy.getUniquePasswordsBeforeReuse());
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        // Builds the MdmPasswordPolicy subtype that the casts in this class require, with
        // UNSPECIFIED quality.
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
