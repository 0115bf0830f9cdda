/*
 * Binds the legacy microphone policy to the key DisableMicrophone. Unlike the other legacy
 * features shown, it reads its disable flag from the general SettingsStorage under section
 * DeviceFeature rather than from DeviceFeatureSettings.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

public class LegacyMicrophoneDeviceControlFeature extends LegacyDeviceControlFeature {
    private static final String KEY = "DisableMicrophone";
    /**
     * A separate store from the private DeviceFeatureSettingsStorage in
     * LegacyDeviceControlFeature, used only by the override below.
     */
    private final SettingsStorage settingsStorage;

    @Inject
    public LegacyMicrophoneDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage deviceFeatureSettingsStorage,
            final SettingsStorage settingsStorage,
            final Logger logger) {

        super(deviceFeatureManager, deviceFeatureSettingsStorage, PolicyHandler.POLICY_HANDLER_MICROPHONE, logger);
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");

        this.settingsStorage = settingsStorage;
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

    @Override
    protected boolean isFeatureSettingsDisabled(final PolicyHandler policyId) {
        // Ignores policyId and looks up DeviceFeature/DisableMicrophone. When no boolean is
        // stored, or(false) counts the microphone as not disabled, so apply asks for it to be
        // enabled.
        return this.settingsStorage.getValue(StorageKey.forSectionAndKey("DeviceFeature", KEY))
                .getBoolean().or(false);
    }

}
