/*
 * Lists the built-in password qualities. Each one pairs a code used in stored settings with the
 * DevicePolicyManager quality constant and a string resource for display. The settings codes do
 * not follow declaration order: ALPHANUMERIC is 0 and PATTERN is 3.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

public enum DefaultPasswordQuality implements PasswordQuality {
    /**
     * Settings code -1 is the fallback that the policy storage uses when no quality is configured.
     */
    UNSPECIFIED(-1, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, R.string.str_password_quality_unspecified),
    PATTERN(3, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, R.string.str_password_quality_something),
    NUMERIC(2, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, R.string.str_password_quality_numeric),
    ALPHABETIC(1, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, R.string.str_password_quality_alphabetic),
    ALPHANUMERIC(0, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, R.string.str_password_quality_alphanumeric),
    /**
     * The system quality here is given as a literal number, not a named DevicePolicyManager
     * constant.
     */
    SMARTCARD(4, 458752, R.string.str_password_quality_smartcard);

    private final int settingsQuality;
    private final int systemQuality;
    private final int stringResourceId;

    DefaultPasswordQuality(final int settingsQuality, final int systemQuality, final int stringResourceId) {
        this.settingsQuality = settingsQuality;
        this.systemQuality = systemQuality;
        this.stringResourceId = stringResourceId;
    }

    @Override
    public int getSettingsQuality() {
        return settingsQuality;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public String toDisplayString(@NotNull final Context context) {
        // The string is looked up on each call, so the text follows the context's current locale.
        return context.getString(stringResourceId);
    }

    @Override
    public String toString() {
        // Produces, for example, "PasswordQuality{name=NUMERIC, settingsQuality=2,
        // systemQuality=…, stringResourceId=…}".
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordQuality");
        sb.append("{name=").append(name());
        sb.append(", settingsQuality=").append(settingsQuality);
        sb.append(", systemQuality=").append(systemQuality);
        sb.append(", stringResourceId=").append(stringResourceId);
        sb.append('}');
        return sb.toString();
    }
}
