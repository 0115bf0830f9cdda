package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for setting password policies.
 */
@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
public abstract class BasePasswordPolicyManager implements PasswordPolicyManager {
    private final ComponentName admin;
    private final DevicePolicyManager devicePolicyManager;
    private final PasswordQualityManager passwordQualityManager;
    private final MessageBus messageBus;

    @Inject
    protected BasePasswordPolicyManager(@NotNull final DevicePolicyManager devicePolicyManager,
                                        @Admin @NotNull final ComponentName admin,
                                        @NotNull final PasswordQualityManager passwordQualityManager,
                                        @NotNull final MessageBus messageBus) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.passwordQualityManager = passwordQualityManager;
        this.messageBus = messageBus;
    }

    @Override
    public boolean resetPassword(final String newPassword) throws PasswordPolicyException {
        return doResetPassword(newPassword);
    }

    @Override
    public boolean isActivePasswordSufficient() {
        // Asks the system whether the current password meets the policy now in force for all
        // admins.
        return getDevicePolicyManager().isActivePasswordSufficient();
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Only quality, wipe count, lock timeout and minimum length are read back. Other fields
        // keep the values from createDefaultPolicy unless a subclass fills them in.
        final PasswordPolicy passwordPolicy = createDefaultPolicy();
        passwordPolicy.setPasswordQuality(getPasswordQualityManager().fromSystem(getDevicePolicyManager().getPasswordQuality(getAdmin())));
        passwordPolicy.setMaximumFailedPasswordsForWipe(getDevicePolicyManager()
                .getMaximumFailedPasswordsForWipe(getAdmin()));
        passwordPolicy.setMaximumTimeToLock(getDevicePolicyManager().getMaximumTimeToLock(getAdmin()));
        passwordPolicy.setPasswordMinimumLength(getDevicePolicyManager().getPasswordMinimumLength(getAdmin()));
        return passwordPolicy;
    }

    @Override
    public void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        // The applied message is sent only when doApplyPolicy returns without throwing.
        doApplyPolicy(policy);
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.password-policy-applied"));
    }

    protected void doApplyPolicy(final PasswordPolicy policy) {
        getDevicePolicyManager().setPasswordQuality(getAdmin(), policy.getPasswordQuality().getSystemQuality());

        getDevicePolicyManager().setMaximumFailedPasswordsForWipe(getAdmin(), policy.getMaximumFailedPasswordsForWipe());
        getDevicePolicyManager().setMaximumTimeToLock(getAdmin(), policy.getMaximumTimeToLock());
        getDevicePolicyManager().setPasswordMinimumLength(getAdmin(), policy.getPasswordMinimumLength());
    }

    protected abstract PasswordPolicy createDefaultPolicy();

    protected ComponentName getAdmin() {
        return admin;
    }

    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    private void resetToDefaults() throws PasswordPolicyException {
        final PasswordPolicy defaultPolicy = createDefaultPolicy();
        applyPolicy(defaultPolicy);
    }

    /**
     * The order matters. The active policy is captured first, then defaults are applied so the new
     * password is checked against them rather than the current policy. Afterwards the captured
     * policy is restored, even when an exception occurs after the snapshot was taken.
     */
    private boolean doResetPassword(final String newPassword) throws PasswordPolicyException {
        final PasswordPolicy policySnapshot = getActivePolicy();
        final boolean isPasswordReset;
        try {
            resetToDefaults();

            // wait a bit before continuing
            delayExecution();

            // reset the password
            isPasswordReset = getDevicePolicyManager().resetPassword(newPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

            // wait again
            delayExecution();
        } finally {
            // restore the previous policy
            applyPolicy(policySnapshot);
        }
        delayExecution();
        // applyPolicy has already sent this message silently. A second copy goes out
        // asynchronously once the restored policy has settled.
        messageBus.sendMessageAsync(Message.forDestination("net.quaritor.mobicontrol.password-policy-applied"));

        return isPasswordReset;
    }

    /**
     * Blocks the calling thread for 100 ms, so a reset takes at least about 300 ms. On interrupt
     * the flag is restored and IllegalStateException aborts the rest of the sequence, apart from
     * restoring the captured policy.
     */
    private static void delayExecution() {
        try {
            Thread.sleep(100);
        } catch (final InterruptedException e) {
            // restore interrupted state
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
