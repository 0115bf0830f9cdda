/*
 * Routes allow and restrict requests for camera, Wi-Fi, Bluetooth, microphone and roaming features
 * to a fixed list of policy objects built in the constructor. Each setter hands its flag and a
 * PolicyParamEnum to applyFeatureControl. That method finds the first policy reporting that type
 * and calls setFeatureEnabled on it. If no policy matches, it logs, and for a restriction it also
 * posts a not-supported message on the message bus. Each checker does the same lookup and reports
 * true when no policy matches.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmBluetoothPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmMarketPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmRoamingDataPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmRoamingSyncPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.EnterpriseMdmWiFiPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.PolicyParamEnum;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public final class EnterpriseMdmDeviceFeatureManager implements DeviceFeatureManager {

    private static final String TAG = "soti-feature-manager";

    /**
     * Filled only in the constructor; its order decides which policy wins if two report the same
     * type, because findFeaturePolicy stops at the first match.
     */
    private final List<DeviceFeaturePolicy> featurePolicyList = new ArrayList<>();
    private final Logger log;
    private final Context context;
    private final MessageBus messageBus;

    @Inject
    public EnterpriseMdmDeviceFeatureManager(
            @NotNull final Context context,
            @NotNull final Logger logger,
            @NotNull final DeviceFeaturePolicy cameraPolicy,
            @NotNull final Handler handler,
            @NotNull final MessageBus messageBus,
            @NotNull final FeatureToaster toaster) {

        this.log = logger;
        this.context = context;
        this.messageBus = messageBus;

        // The camera policy is the injected DeviceFeaturePolicy, while the other five are
        // constructed here; the market policy gets only context and logger, the rest also share
        // the handler and toaster.
        featurePolicyList.add(cameraPolicy);
        featurePolicyList.add(new EnterpriseMdmMarketPolicy(context, logger));
        featurePolicyList.add(new EnterpriseMdmBluetoothPolicy(context, logger, handler, toaster));
        featurePolicyList.add(new EnterpriseMdmWiFiPolicy(context, logger, handler, toaster));
        featurePolicyList.add(new EnterpriseMdmRoamingDataPolicy(context, logger, handler, toaster));
        featurePolicyList.add(new EnterpriseMdmRoamingSyncPolicy(context, logger, handler, toaster));

        // initSettings runs only after every policy is in the list, in insertion order with the
        // camera policy first.
        for (final DeviceFeaturePolicy policy : featurePolicyList) {
            policy.initSettings();
        }
    }

    /**
     * Linear scan comparing enum identity; returns null when no policy in the list reports
     * policyType, which every caller here treats as an unsupported feature.
     */
    public DeviceFeaturePolicy findFeaturePolicy(final PolicyParamEnum policyType) {
        DeviceFeaturePolicy result = null;

        for (final DeviceFeaturePolicy policy : featurePolicyList) {
            if (policy.getPolicyType() == policyType) {
                result = policy;
                break;
            }
        }

        return result;
    }

    // -------------------------------------------------------------
    // helpers
    // -------------------------------------------------------------

    private String policyTypeToString(final PolicyParamEnum type) {
        final int id;
        // Maps a policy type to a localized display name for log lines and messages; any type
        // without a case falls back to R.string.unknown.
        switch (type) {
            case POLICY_PARAM_CAMERA:
                id = R.string.device_control_camera;
                break;

            case POLICY_PARAM_ANDROID_MARKET:
                id = R.string.device_control_market;
                break;

            case POLICY_PARAM_MICROPHONE:
                id = R.string.device_control_microphone;
                break;

            case POLICY_PARAM_BLUETOOTH:
                id = R.string.device_control_bluetooth;
                break;

            case POLICY_PARAM_WIFI:
                id = R.string.device_control_wifi;
                break;

            case POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC:
                id = R.string.device_control_roaming_sync;
                break;

            case POLICY_PARAM_ROAMING_MOBILE_DATA:
                id = R.string.device_control_roaming_data;
                break;

            case POLICY_PARAM_ROAMING_MOBILE_PUSH:
                id = R.string.device_control_roaming_push;
                break;

            default:
                id = R.string.unknown;
                break;
        }

        return context.getString(id);
    }

    /**
     * An unsupported feature is not an exception. It only logs an error, and only a restriction
     * request (enabled false) also posts FEATURE_NOT_SUPPORTED. For example,
     * setRoamingPushState(false) with no matching policy logs and sends the message, while
     * setRoamingPushState(true) only logs.
     */
    private void applyFeatureControl(final boolean enabled, final PolicyParamEnum type) throws DeviceFeatureException {
        final DeviceFeaturePolicy policy = findFeaturePolicy(type);
        if (policy == null) {
            log.error("[%s] [%s] - feature not supported", TAG, policyTypeToString(type));
            // announce restricted feature status
            if (!enabled) {
                // The message text embeds the same display name that was logged, through the
                // device_control_unsupported format string.
                messageBus.sendMessageSilently(DsMessage.make(
                        context.getString(R.string.device_control_unsupported, policyTypeToString(type)),
                        McEvent.FEATURE_NOT_SUPPORTED));
            }
        } else {
            log.info("[%s] [%s] - enabled=%s", TAG, policyTypeToString(type), enabled);
            policy.setFeatureEnabled(enabled);
        }
    }

    // -------------------------------------------------------------
    // state changers
    // -------------------------------------------------------------

    @Override
    public void setCameraState(final boolean state) throws DeviceFeatureException {
        // Every setter below has this shape: true is passed as enabled to the policy, false is
        // treated as a restriction by applyFeatureControl.
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_CAMERA);
    }

    @Override
    public void setWiFiState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_WIFI);
    }

    @Override
    public void setBluetoothState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_BLUETOOTH);
    }

    @Override
    public void setRoamingDataState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA);
    }

    @Override
    public void setRoamingSyncState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);
    }

    @Override
    public void setMicrophoneState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_MICROPHONE);
    }

    @Override
    public void setRoamingPushState(final boolean state) throws DeviceFeatureException {
        applyFeatureControl(state, PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_PUSH);
    }


    // -------------------------------------------------------------
    // state checkers
    // -------------------------------------------------------------

    @Override
    public boolean isWiFiEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_WIFI);

        // A missing policy reads as enabled, so an unsupported feature is reported as allowed
        // rather than restricted; every checker below follows the same rule.
        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isBluetoothEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_BLUETOOTH);

        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isMicrophoneEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_MICROPHONE);

        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isCameraEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_CAMERA);

        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isRoamingDataEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_DATA);

        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isRoamingSyncEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);

        return policy == null || policy.isFeatureEnabled();
    }

    @Override
    public boolean isRoamingPushEnabled() {
        final DeviceFeaturePolicy policy = findFeaturePolicy(PolicyParamEnum.POLICY_PARAM_ROAMING_MOBILE_PUSH);

        return policy == null || policy.isFeatureEnabled();
    }
}
