package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Tells how long the device password has until it expires, from the expiration the platform keeps
 * for the agent's administrator (0: never).
 */
public class PasswordExpirationManager {
    private static final long DAY = 24L * 60L * 60L * 1000L;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public PasswordExpirationManager(@NotNull final DevicePolicyManager devicePolicyManager, @Admin @NotNull final ComponentName admin) {
        Assert.notNull(devicePolicyManager, "devicePolicyManager parameter can't be null.");
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    /**
     * Whole days left, counting a started day; 0 or less once expired, Integer.MAX_VALUE when the
     * password never expires.
     */
    public int daysToExpire() {
        final long expiration = devicePolicyManager.getPasswordExpiration(admin);
        if (expiration == 0) {
            return Integer.MAX_VALUE;
        }
        final long left = expiration - System.currentTimeMillis();
        return (int) (left <= 0 ? left / DAY : (left + DAY - 1) / DAY);
    }

    public boolean isPasswordExpired() {
        final long expiration = devicePolicyManager.getPasswordExpiration(admin);
        return expiration != 0 && expiration <= System.currentTimeMillis();
    }

    /**
     * True when the password expires within the given days and has not expired yet.
     */
    public boolean isPasswordExpiring(final int days) {
        return !isPasswordExpired() && daysToExpire() <= days;
    }
}
