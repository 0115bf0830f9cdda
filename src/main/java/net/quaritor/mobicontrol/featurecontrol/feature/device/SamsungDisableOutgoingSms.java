/*
 * Handles the outgoing SMS permission of the phone restriction policy as a boolean feature keyed
 * by "DisableOutgoingSms", with on meaning sending SMS is blocked. Both directions invert the
 * policy flag. Failure to apply is written to the log as a warning and not passed to the caller.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungDisableOutgoingSms extends BooleanBaseFeature {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungDisableOutgoingSms(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                     @NotNull final SettingsStorage settingsStorage,
                                     @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableOutgoingSms"), logger);

        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Outgoing SMS allowed true gives false, meaning the feature is off.
        return !phoneRestrictionPolicy.isOutgoingSmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enableRestriction) {
        // Example: enableRestriction false calls allowOutgoingSms(true), and a false return from
        // that call is logged as failed.
        if (phoneRestrictionPolicy.allowOutgoingSms(!enableRestriction)) {
            getLogger().debug("[DFC][SamsungDisableOutgoingSms][setFeatureState] Applied");
        } else {
            getLogger().warn("[DFC][SamsungDisableOutgoingSms][setFeatureState] Failed");
        }
    }

}
