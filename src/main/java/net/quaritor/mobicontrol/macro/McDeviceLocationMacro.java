/*
 * Resolves the mcdevicelocation macro from the stored Device/DevLocation setting, reading it again
 * on each call and rewriting any non-empty value into a double-backslash prefixed form.
 */
package net.quaritor.mobicontrol.macro;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class McDeviceLocationMacro extends MacroItem {

    public static final StorageKey FULL_DEV_LOCATION = StorageKey.forSectionAndKey("Device", "DevLocation");

    private final SettingsStorage settings;

    @Inject
    public McDeviceLocationMacro(final SettingsStorage settings) {
        super("mcdevicelocation");

        this.settings = settings;
    }

    @Override
    public String getValue() {
        String result = settings.getValue(FULL_DEV_LOCATION).getString().or("");
        // An absent or empty setting returns "" with no prefix; otherwise every backslash is
        // doubled and two are prepended, so Floor\Room becomes \\Floor\\Room.
        if (!TextUtils.isEmpty(result)) {
            result = "\\\\" + result.replaceAll("\\\\", "\\\\\\\\");
        }
        return result;
    }
}
