/*
 * Exposes the policy's block-with-storage setting for SMS as a boolean feature keyed by
 * "DisableSmsWithLaterDelivery". Because the policy methods already speak in terms of blocking,
 * the feature state maps straight onto them without the inversion used by the allow-style
 * features, and a failed write is only logged.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungDisableSmsWithLaterDelivery extends BooleanBaseFeature {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungDisableSmsWithLaterDelivery(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                              @NotNull final SettingsStorage settingsStorage,
                                              @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSmsWithLaterDelivery"), logger);

        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Taken as is: the block setting being enabled is the feature being on.
        return phoneRestrictionPolicy.isBlockSmsWithStorageEnabled();
    }

    @Override
    protected void setFeatureState(final boolean enableRestriction) {
        // The requested state goes to blockSmsWithStorage unchanged; its boolean result selects
        // the debug or the warning message.
        if (phoneRestrictionPolicy.blockSmsWithStorage(enableRestriction)) {
            getLogger().debug("[DFC][SamsungDisableSmsWithLaterDelivery][setFeatureState] Applied");
        } else {
            getLogger().warn("[DFC][SamsungDisableSmsWithLaterDelivery][setFeatureState] Failed");
        }
    }

}
