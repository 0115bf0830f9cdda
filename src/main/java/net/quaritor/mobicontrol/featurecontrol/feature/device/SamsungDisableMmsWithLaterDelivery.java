/*
 * Exposes the policy's block-with-storage setting for MMS as a boolean feature keyed by
 * "DisableMmsWithLaterDelivery". Unlike the allow-style features beside it, the policy call is
 * already phrased as a block. The value therefore passes through without negation in both
 * directions.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungDisableMmsWithLaterDelivery extends BooleanBaseFeature {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungDisableMmsWithLaterDelivery(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                              @NotNull final SettingsStorage settingsStorage,
                                              @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableMmsWithLaterDelivery"), logger);

        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // No negation here: the policy's enabled state is the feature state as it stands.
        return phoneRestrictionPolicy.isBlockMmsWithStorageEnabled();
    }

    @Override
    protected void setFeatureState(final boolean enableRestriction) {
        // True turns blocking on and false turns it off; a false return from the policy is logged
        // as a warning and is not rethrown.
        if (phoneRestrictionPolicy.blockMmsWithStorage(enableRestriction)) {
            getLogger().debug("[DFC][SamsungDisableMmsWithLaterDelivery][setFeatureState] Applied");
        } else {
            getLogger().warn("[DFC][SamsungDisableMmsWithLaterDelivery][setFeatureState] Failed");
        }
    }

}
