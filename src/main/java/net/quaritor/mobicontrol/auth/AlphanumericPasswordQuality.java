package net.quaritor.mobicontrol.auth;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

/**
 * The alphanumeric settings quality with a system quality chosen for the device: alphanumeric, or
 * complex when special characters are required.
 */
public class AlphanumericPasswordQuality implements PasswordQuality {
    private final int systemQuality;

    public AlphanumericPasswordQuality(final int systemQuality) {
        this.systemQuality = systemQuality;
    }

    @Override
    public int getSettingsQuality() {
        return DefaultPasswordQuality.ALPHANUMERIC.getSettingsQuality();
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public String toDisplayString(@NotNull final Context context) {
        return context.getString(R.string.str_password_quality_alphanumeric);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof AlphanumericPasswordQuality && ((AlphanumericPasswordQuality) o).systemQuality == systemQuality;
    }

    @Override
    public int hashCode() {
        return systemQuality;
    }

    @Override
    public String toString() {
        return "AlphanumericPasswordQuality{systemQuality=" + systemQuality + '}';
    }
}
