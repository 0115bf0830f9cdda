package net.quaritor.mobicontrol.auth;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * A password quality: its code in the agent's settings, its {@link android.app.admin.DevicePolicyManager}
 * value and its text for the user.
 */
public interface PasswordQuality {
    int getSettingsQuality();

    int getSystemQuality();

    String toDisplayString(@NotNull Context context);
}
