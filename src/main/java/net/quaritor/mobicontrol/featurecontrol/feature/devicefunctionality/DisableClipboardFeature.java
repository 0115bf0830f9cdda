/*
 * Connects a boolean feature keyed by "DisableClipboard" to the restriction policy's clipboard
 * switch, with on meaning the clipboard is disabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableClipboardFeature extends BooleanBaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableClipboardFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
        super(settingsStorage, createKey("DisableClipboard"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Negated so that a disallowed clipboard reads as the feature being on; the false argument
        // is passed through unchanged.
        return !this.restrictionPolicy.isClipboardAllowed(false);
    }

    @Override
    protected void setFeatureState(boolean enableRestriction) {
        // Example: enableRestriction true calls setClipboardEnabled(false).
        this.restrictionPolicy.setClipboardEnabled(!enableRestriction);
    }
}
