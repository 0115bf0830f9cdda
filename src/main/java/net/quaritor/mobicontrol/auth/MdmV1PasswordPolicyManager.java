/*
 * Password policy manager that layers enterprise device manager settings on top of the base device
 * policy handling. getActivePolicy takes the base policy and overlays the complex-character
 * minimum, expiry and history read from the enterprise manager. doApplyPolicy applies the base
 * policy first and then writes those three values. The casts require the base methods to pass
 * along MdmPasswordPolicy instances, which createDefaultPolicy here produces.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

public class MdmV1PasswordPolicyManager extends BasePasswordPolicyManager {
    /**
     * Fallback expiry passed to setPasswordExpires when the requested value is rejected.
     */
    private static final int MAX_PASSWORD_AGE = 24;

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public MdmV1PasswordPolicyManager(
           DevicePolicyManager devicePolicyManager,
           @Admin  ComponentName admin,
           EnterpriseDeviceManager enterpriseDeviceManager,
           PasswordQualityManager passwordQualityManager,
           MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
        // The enterprise manager is used by every override below, so a null one is checked at
        // construction.
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        final MdmPasswordPolicy samsungPasswordPolicy = (MdmPasswordPolicy) super.getActivePolicy();
        samsungPasswordPolicy.setMinimumNonAlphanumericNumber(enterpriseDeviceManager.getMinPasswordComplexChars(getAdmin()));
        samsungPasswordPolicy.setMaximumPasswordAge(enterpriseDeviceManager.getPasswordExpires(getAdmin()));
        samsungPasswordPolicy.setUniquePasswordsBeforeReuse(enterpriseDeviceManager.getPasswordHistory(getAdmin()));
        return samsungPasswordPolicy;
    }

    @Override
    protected void doApplyPolicy(PasswordPolicy policy) {
        super.doApplyPolicy(policy);
        final MdmPasswordPolicy samsungPasswordPolicy = (MdmPasswordPolicy) policy;
        enterpriseDeviceManager.setMinPasswordComplexChars(getAdmin(), samsungPasswordPolicy.getMinimumNonAlphanumericNumber());

        // Expiry is written only when it differs from the current value, so an unchanged policy
        // never reaches the rejecting path.
        int currentPasswordAge = enterpriseDeviceManager.getPasswordExpires(getAdmin());
        // The long age is cast to int and passed unchanged, with no day-to-millisecond conversion.
        int newPasswordAge = (int) samsungPasswordPolicy.getMaximumPasswordAge();
        if (currentPasswordAge != newPasswordAge) {
            try {
                enterpriseDeviceManager.setPasswordExpires(getAdmin(), newPasswordAge);
            } catch (IllegalArgumentException e) {
                // The requested value was rejected; fall back to the default password expiration.
                enterpriseDeviceManager.setPasswordExpires(getAdmin(), MAX_PASSWORD_AGE);
            }
        }

        // History is applied whether or not the expiry write fell back.
        enterpriseDeviceManager.setPasswordHistory(getAdmin(), samsungPasswordPolicy.getUniquePasswordsBeforeReuse());
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
