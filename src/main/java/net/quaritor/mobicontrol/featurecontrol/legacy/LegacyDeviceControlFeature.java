/*
 * Ties one PolicyHandler to the stored device-feature settings. apply reads the stored disable
 * flag for the handler and asks executePolicy for the opposite state. rollbackInternal turns the
 * feature back on through resetPolicy, and isWipeNeeded reports whether the stored settings
 * disable it. Settings are fetched again on each call, so a change in storage takes effect at the
 * next apply.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettings;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public abstract class LegacyDeviceControlFeature extends BaseLegacyDeviceControlFeature {

    private final DeviceFeatureSettingsStorage settingsStorage;
    private final PolicyHandler policyId;

    public LegacyDeviceControlFeature(final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage settingsStorage,
            final PolicyHandler policyId, final Logger logger) {

        super(deviceFeatureManager, logger);

        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.policyId = policyId;
    }

    @Override
    public void apply() throws DeviceFeatureException {
        // The stored flag means disabled, so it is negated. A true isCameraDisabled becomes
        // executePolicy(false, POLICY_HANDLER_CAMERA), which switches the camera off if it is
        // currently on.
        executePolicy(!isFeatureSettingsDisabled(getPolicyId()), getPolicyId());
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        resetPolicy(getPolicyId());
    }

    @Override
    protected boolean isWipeNeeded() {
        // Goes through the overridable isFeatureSettingsDisabled, so a subclass override also
        // changes this answer.
        return isFeatureSettingsDisabled(getPolicyId());
    }

    /**
     * Reads the disable flag for the handler from freshly fetched settings; the local named
     * isFeatureEnabled holds that disable flag. The microphone handler and UNKNOWN reach the
     * default and yield false, and the microphone subclass overrides this method.
     */
    protected boolean isFeatureSettingsDisabled(final PolicyHandler policyId) {
        final DeviceFeatureSettings settings = this.settingsStorage.get();
        boolean isFeatureEnabled = false;

        switch (policyId) {
        case POLICY_HANDLER_CAMERA:
            isFeatureEnabled = settings.isCameraDisabled();
            break;
        case POLICY_HANDLER_BLUETOOTH:
            isFeatureEnabled = settings.isBluetoothDisabled();
            break;
        case POLICY_HANDLER_WIFI:
            isFeatureEnabled = settings.isWifiDisabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_DATA:
            isFeatureEnabled = settings.isRoamingDataDisabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC:
            isFeatureEnabled = settings.isRoamingSyncDisabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
            isFeatureEnabled = settings.isRoamingPushDisabled();
            break;
        default:
            break;
        }
        return isFeatureEnabled;
    }

    private PolicyHandler getPolicyId() {
        return this.policyId;
    }

}
