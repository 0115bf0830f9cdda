/*
 * Base class for a feature that maps one named system setting to an on/off state. It writes the
 * setting as 1 or 0 in Settings.System and reads it back as enabled when the value is positive.
 * Subclasses supply only the setting name, which is also passed to the superclass as the feature
 * name.
 */
package net.quaritor.mobicontrol.timesync;

import android.content.Context;
import android.provider.Settings;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Writing Settings.System needs the WRITE_SETTINGS permission, which this annotation declares.
 */
@Permission(id = "android.permission.WRITE_SETTINGS", target = Settings.System.class)
public abstract class TimeSettingPreferencesBase extends SettingsPreferenceBaseFeature {
    private final String name;

    protected TimeSettingPreferencesBase(final Context context, final SettingsStorage settingsStorage, final FeatureToaster toaster, final Logger logger, final String name) {
        super(context, settingsStorage, name, toaster, logger, true);
        this.name = name;
    }

    @Override
    protected void setPreferenceEnabled(final Context context, final boolean enabled) {
        // true is stored as 1 and false as 0.
        Settings.System.putInt(context.getContentResolver(), this.name, enabled ? 1 : 0);
    }

    @Override
    protected boolean isPreferenceEnabled(final Context context) {
        try {
            final int val = Settings.System.getInt(context.getContentResolver(), this.name);
            // Any positive value counts as enabled, so both 1 and larger values read as on, while
            // 0 and negative values read as off.
            return val > 0;
        } catch (final Settings.SettingNotFoundException e) {
            // A setting that does not exist yet is logged and reported as disabled instead of
            // failing the caller.
            getLogger().error("[timeSync][TimeSettingsPreferences.isPreferenceEnabled] exception", e);
        }

        return false;
    }

    /**
     * This public entry point lets the time-sync managers switch the feature, and it may throw
     * DeviceFeatureException.
     */
    public void setTimeSettingFeatureState(final boolean enabled) throws DeviceFeatureException {
        setFeatureState(enabled);
    }
}
