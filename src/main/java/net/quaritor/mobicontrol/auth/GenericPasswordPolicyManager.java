/*
 * Minimal password policy manager. getActivePolicy builds a fresh default policy and fills in four
 * values read from the device policy manager: quality, failed attempts before wipe, maximum time
 * to lock, and minimum length. Applying a policy is left to the base manager.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class GenericPasswordPolicyManager extends BasePasswordPolicyManager {
    @Inject
    public GenericPasswordPolicyManager(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName admin,
            PasswordQualityManager passwordQualityManager,
            MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Starts from a new default rather than the base getActivePolicy, so fields not set below
        // keep their default values.
        PasswordPolicy passwordPolicy = createDefaultPolicy();
        // The system's integer quality constant is translated into a PasswordQuality by the
        // quality manager.
        passwordPolicy.setPasswordQuality(getPasswordQualityManager().fromSystem(getDevicePolicyManager().getPasswordQuality(getAdmin())));
        passwordPolicy.setMaximumFailedPasswordsForWipe(getDevicePolicyManager().getMaximumFailedPasswordsForWipe(getAdmin()));
        passwordPolicy.setMaximumTimeToLock(getDevicePolicyManager().getMaximumTimeToLock(getAdmin()));
        passwordPolicy.setPasswordMinimumLength(getDevicePolicyManager().getPasswordMinimumLength(getAdmin()));
        return passwordPolicy;
    }

    @Override
    protected PasswordPolicy createDefaultPolicy() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
