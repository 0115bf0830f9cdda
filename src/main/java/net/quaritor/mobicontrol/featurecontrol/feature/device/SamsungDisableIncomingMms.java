/*
 * Drives the incoming MMS permission of the phone restriction policy as an inverted boolean
 * feature keyed by "DisableIncomingMms", where on means incoming MMS is not allowed. Whether a
 * write succeeded shows up only in the logger, because setFeatureState returns nothing and throws
 * nothing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungDisableIncomingMms extends BooleanBaseFeature {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungDisableIncomingMms(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                     @NotNull final SettingsStorage settingsStorage,
                                     @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableIncomingMms"), logger);

        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // True exactly when the policy reports incoming MMS as not allowed.
        return !phoneRestrictionPolicy.isIncomingMmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enableRestriction) {
        // A restrict request becomes allowIncomingMms(false); a true result is logged at debug
        // level as applied, and a false result as a warning.
        if (phoneRestrictionPolicy.allowIncomingMms(!enableRestriction)) {
            getLogger().debug("[DFC][SamsungDisableIncomingMms][setFeatureState] Applied");
        } else {
            getLogger().warn("[DFC][SamsungDisableIncomingMms][setFeatureState] Failed");
        }
    }

}
