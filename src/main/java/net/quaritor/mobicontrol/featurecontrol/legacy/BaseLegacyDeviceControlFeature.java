/*
 * Maps legacy device-control policies onto DeviceFeatureManager calls. The PolicyHandler enum
 * names each controllable feature with an integer code: camera, microphone, Bluetooth, Wi-Fi and
 * three roaming settings. executePolicy moves a feature toward a wanted on/off state, and
 * resetPolicy turns it back on. executePolicy first reads the live state through
 * isPolicyFeatureEnabled and calls a setter only when that state differs. Subclasses supply the
 * handler and the wanted state, while the manager and logger are fixed in the constructor.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.featurecontrol.BaseDeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseLegacyDeviceControlFeature extends BaseDeviceFeature {

    /**
     * Lookup from integer code to handler, shared by every instance. It starts empty and is filled
     * by the PolicyHandler static block when the enum is first initialized, so fromInt sees every
     * constant.
     */
    private static Map<Integer, PolicyHandler> integerEnumMap = new HashMap<Integer, PolicyHandler>();

    enum PolicyHandler {
        /**
         * Codes do not follow declaration order: Wi-Fi is 3 and Bluetooth is 4. UNKNOWN (-1) is
         * the fallback for codes with no constant, and it lands in the default branch of every
         * switch below.
         */
        UNKNOWN(-1), POLICY_HANDLER_CAMERA(1), POLICY_HANDLER_MICROPHONE(2), POLICY_HANDLER_BLUETOOTH(4), POLICY_HANDLER_WIFI(
                3), POLICY_HANDLER_ROAMING_MOBILE_DATA(5), POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC(6), POLICY_HANDLER_ROAMING_MOBILE_PUSH(
                7);

        static {
            // Each constant registers its own code, and the codes are distinct, so no entry
            // overwrites another.
            for (PolicyHandler p : PolicyHandler.values()) {
                integerEnumMap.put(p.value, p);
            }
        }

        private PolicyHandler(int intValue) {
            value = intValue;
        }

        /**
         * Returns the handler for a code, or UNKNOWN when no constant has it. For example,
         * fromInt(3) gives POLICY_HANDLER_WIFI, while fromInt(9) and fromInt(null) both give
         * UNKNOWN because HashMap.get returns null for them.
         */
        public static PolicyHandler fromInt(Integer key) {
            PolicyHandler pHandler = integerEnumMap.get(key);
            if (pHandler == null)
                pHandler = UNKNOWN;

            return pHandler;
        }

        public int toInt() {
            return value;
        }

        private int value;

    }

    private final Logger logger;

    private final DeviceFeatureManager deviceFeatureManager;

    public BaseLegacyDeviceControlFeature(final DeviceFeatureManager deviceFeatureManager, final Logger logger) {
        Assert.notNull(deviceFeatureManager, "deviceFeatureManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");

        this.deviceFeatureManager = deviceFeatureManager;
        this.logger = logger;
    }

    /**
     * Reads the current state, logs it with the wanted one and calls the matching setter only on a
     * mismatch. Asking to enable Wi-Fi that is already on makes no manager call. UNKNOWN reads as
     * off and reaches the empty default, so nothing changes for it.
     */
    protected void executePolicy(final boolean enabled, final PolicyHandler policyId) throws DeviceFeatureException {
        boolean currentState = isPolicyFeatureEnabled(policyId);

        logger.debug("[BaseLegacyDeviceControlFeature][executePolicy] - setting %s state: %b, currentState: %b", this.getKeys(),
                enabled, currentState);

        if (currentState != enabled) {
            switch (policyId) {
            case POLICY_HANDLER_BLUETOOTH:
                this.deviceFeatureManager.setBluetoothState(enabled);
                break;
            case POLICY_HANDLER_WIFI:
                this.deviceFeatureManager.setWiFiState(enabled);
                break;
            case POLICY_HANDLER_CAMERA:
                this.deviceFeatureManager.setCameraState(enabled);
                break;
            case POLICY_HANDLER_MICROPHONE:
                this.deviceFeatureManager.setMicrophoneState(enabled);
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC:
                this.deviceFeatureManager.setRoamingSyncState(enabled);
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_DATA:
                this.deviceFeatureManager.setRoamingDataState(enabled);
                break;
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                this.deviceFeatureManager.setRoamingPushState(enabled);
                break;
            default:
                // do nothing
                break;
            }
        }

    }

    /**
     * Asks the manager for the live state of the given feature; UNKNOWN reports false.
     */
    private boolean isPolicyFeatureEnabled(final PolicyHandler policyId) {
        boolean enabled;
        switch (policyId) {
        case POLICY_HANDLER_BLUETOOTH:
            enabled = this.deviceFeatureManager.isBluetoothEnabled();
            break;
        case POLICY_HANDLER_WIFI:
            enabled = this.deviceFeatureManager.isWiFiEnabled();
            break;
        case POLICY_HANDLER_CAMERA:
            enabled = this.deviceFeatureManager.isCameraEnabled();
            break;
        case POLICY_HANDLER_MICROPHONE:
            enabled = this.deviceFeatureManager.isMicrophoneEnabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC:
            enabled = this.deviceFeatureManager.isRoamingSyncEnabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_DATA:
            enabled = this.deviceFeatureManager.isRoamingDataEnabled();
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
            enabled = this.deviceFeatureManager.isRoamingPushEnabled();
            break;
        default:
            enabled = false;
            // do nothing
            break;
        }

        return enabled;
    }

    /**
     * Turns the feature on without reading its current state first, so the setter runs even when
     * the feature is already on; UNKNOWN changes nothing.
     */
    protected void resetPolicy(final PolicyHandler policyId) throws DeviceFeatureException {
        logger.debug("[%s][resetPolicy] - begin", this.getClass());

        // switch off the handler - enable the policy
        switch (policyId) {
        case POLICY_HANDLER_BLUETOOTH:
            this.deviceFeatureManager.setBluetoothState(true);
            break;
        case POLICY_HANDLER_WIFI:
            this.deviceFeatureManager.setWiFiState(true);
            break;
        case POLICY_HANDLER_CAMERA:
            this.deviceFeatureManager.setCameraState(true);
            break;
        case POLICY_HANDLER_MICROPHONE:
            this.deviceFeatureManager.setMicrophoneState(true);
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_AUTO_SYNC:
            this.deviceFeatureManager.setRoamingSyncState(true);
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_DATA:
            this.deviceFeatureManager.setRoamingDataState(true);
            break;
        case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
            this.deviceFeatureManager.setRoamingPushState(true);
            break;
        default:
            // do nothing
            break;
        }
    }
}
