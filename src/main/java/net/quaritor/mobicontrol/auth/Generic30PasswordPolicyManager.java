/*
 * Password policy manager that adds letter, digit, case, history and expiry limits to the base
 * manager's policy. doApplyPolicy lets the base apply its settings first and then writes these
 * extra limits to the device policy manager. getActivePolicy reads them back over the base result.
 * The policy keeps maximum age in days, while the device stores it in milliseconds, so values are
 * converted both ways.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class Generic30PasswordPolicyManager extends BasePasswordPolicyManager {
    /**
     * Long arithmetic avoids int overflow: 90 days becomes 90 × 86400000 = 7,776,000,000 ms.
     */
    private static final long PASSWORD_AGE_MULTIPLIER = 1000L * 60L * 60L * 24L; // milliseconds in a day

    @Inject
    public Generic30PasswordPolicyManager(
            @NotNull final DevicePolicyManager devicePolicyManager,
            @Admin @NotNull final ComponentName admin,
            @NotNull final PasswordQualityManager passwordQualityManager,
            @NotNull final MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy policy) {
        // The base settings are applied before the extra limits, which build on them.
        super.doApplyPolicy(policy);

        final DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
        devicePolicyManager.setPasswordMinimumLetters(getAdmin(), policy.getMinimumLetters());
        devicePolicyManager.setPasswordMinimumNumeric(getAdmin(), policy.getMinimumNumbers());
        devicePolicyManager.setPasswordMinimumLowerCase(getAdmin(), policy.getMinimumLowerCase());
        devicePolicyManager.setPasswordMinimumUpperCase(getAdmin(), policy.getMinimumUpperCase());
        devicePolicyManager.setPasswordHistoryLength(getAdmin(), policy.getUniquePasswordsBeforeReuse());
        // A maximum age of 0 days yields a timeout of 0, which the platform treats as no
        // expiration.
        devicePolicyManager.setPasswordExpirationTimeout(getAdmin(), policy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        final PasswordPolicy policy = super.getActivePolicy();

        final DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
        policy.setMinimumUpperCase(devicePolicyManager.getPasswordMinimumUpperCase(getAdmin()));
        policy.setMinimumLowerCase(devicePolicyManager.getPasswordMinimumLowerCase(getAdmin()));
        policy.setMinimumLetters(devicePolicyManager.getPasswordMinimumLetters(getAdmin()));
        policy.setMinimumNumbers(devicePolicyManager.getPasswordMinimumNumeric(getAdmin()));
        policy.setUniquePasswordsBeforeReuse(devicePolicyManager.getPasswordHistoryLength(getAdmin()));
        // Integer division truncates, so a 36-hour timeout reads back as 1 day.
        policy.setMaximumPasswordAge(devicePolicyManager.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER);
        return policy;
    }

    @Override
    protected PasswordPolicy createDefaultPolicy() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
