/*
 * Exposes the incoming SMS permission of the phone restriction policy as a boolean feature built
 * with the key "DisableIncomingSms". On means incoming SMS is blocked, so the policy flag is
 * inverted on read and on write, and a failed write is only logged.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class SamsungDisableIncomingSms extends BooleanBaseFeature {

    private static final StorageKey KEY = createKey("asdf");

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungDisableIncomingSms(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                     @NotNull final SettingsStorage settingsStorage,
                                     @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableIncomingSms"), logger);

        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Negates the policy flag: incoming SMS allowed false means the feature is on.
        return !phoneRestrictionPolicy.isIncomingSmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enableRestriction) {
        // Example: enableRestriction true calls allowIncomingSms(false). The boolean the policy
        // returns picks the debug or the warn line below, and a failure goes no further than the
        // log.
        if (phoneRestrictionPolicy.allowIncomingSms(!enableRestriction)) {
            getLogger().debug("[DFC][SamsungDisableIncomingSms][setFeatureState] Applied");
        } else {
            getLogger().warn("[DFC][SamsungDisableIncomingSms][setFeatureState] Failed");
        }
    }

}
