/*
 * Binds the legacy roaming sync policy to the key DisableRoamingSyncing, with apply, rollback and
 * wipe checks inherited from LegacyDeviceControlFeature.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;

public class LegacyRoamingSyncDeviceControlFeature extends LegacyDeviceControlFeature {
    /**
     * Public, so code outside this class can name the same key string.
     */
    public static final String KEY = "DisableRoamingSyncing";

    @Inject
    public LegacyRoamingSyncDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage settingsStorage,
            final Logger logger) {

        // POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC selects isRoamingSyncDisabled in the settings,
        // and isRoamingSyncEnabled and setRoamingSyncState on the manager.
        super(deviceFeatureManager, settingsStorage, PolicyHandler.POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC, logger);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

}
