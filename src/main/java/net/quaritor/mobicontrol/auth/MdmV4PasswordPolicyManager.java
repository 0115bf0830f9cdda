/*
 * Adds sequence-length, character-change and visibility settings on top of the v2.1 manager, using
 * the same injected device PasswordPolicy. Each override calls the parent first, so the v2.1 and
 * base settings are applied or read before these extra fields.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Implementation of {@link BasePasswordPolicyManager} for MDM v4.x devices.
 */
public class MdmV4PasswordPolicyManager extends MdmV21PasswordPolicyManager {
    /**
     * Separate reference to the same injected object, because the parent's field is private. The
     * parent constructor already rejects null.
     */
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
    public MdmV4PasswordPolicyManager(DevicePolicyManager devicePolicyManager,
                                      @Admin ComponentName admin,
                                      android.app.enterprise.PasswordPolicy passwordPolicy,
                                      PasswordQualityManager passwordQualityManager,
                                      MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordPolicy, passwordQualityManager, messageBus);
        this.passwordPolicy = passwordPolicy;
    }

    @Override
    protected void doApplyPolicy(PasswordPolicy policy) {
        super.doApplyPolicy(policy);

        MdmPasswordPolicy samsungPasswordPolicy = (MdmPasswordPolicy) policy;

        // These setters take no admin component, unlike the v2.1 calls.
        passwordPolicy.setMaximumCharacterSequenceLength(samsungPasswordPolicy.getMaximumCharSequenceLength());
        passwordPolicy.setMaximumNumericSequenceLength(samsungPasswordPolicy.getMaximumNumericSequenceLength());
        passwordPolicy.setMinimumCharacterChangeLength(samsungPasswordPolicy.getMinimumChangeLength());
        passwordPolicy.setPasswordVisibilityEnabled(samsungPasswordPolicy.isPasswordVisibilityEnabled());
        // One policy flag drives both password and pattern visibility on the device.
        passwordPolicy.setScreenLockPatternVisibilityEnabled(samsungPasswordPolicy.isPasswordVisibilityEnabled());
    }

    @Override
    public MdmPasswordPolicy getActivePolicy() {
        MdmPasswordPolicy policy = (MdmPasswordPolicy) super.getActivePolicy();
        policy.setMaximumCharSequenceLength(passwordPolicy.getMaximumCharacterSequenceLength());
        policy.setMaximumNumericSequenceLength(passwordPolicy.getMaximumNumericSequenceLength());
        policy.setMinimumChangeLength(passwordPolicy.getMinimumCharacterChangeLength());
        // Visibility reads as enabled if either device flag is on. For example, password off and
        // pattern on yields true, so a policy read here and applied again turns both on.
        policy.setPasswordVisibilityEnabled(passwordPolicy.isPasswordVisibilityEnabled() || passwordPolicy.isScreenLockPatternVisibilityEnabled());
        return policy;
    }
}
