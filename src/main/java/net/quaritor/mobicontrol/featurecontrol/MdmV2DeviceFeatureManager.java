/*
 * Moves the Wi-Fi, Bluetooth, camera and microphone reads and writes from the MiscPolicy used by
 * MdmV1DeviceFeatureManager to an injected RestrictionPolicy. The roaming calls are inherited
 * unchanged. The policy is exposed through getRestrictionPolicy so subclasses can reach it.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

public class MdmV2DeviceFeatureManager extends MdmV1DeviceFeatureManager {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public MdmV2DeviceFeatureManager(
            Context context,
            EnterpriseDeviceManager edm,
            RestrictionPolicy restrictionPolicy) {
        // Still required because the inherited roaming methods use the RoamingPolicy that the
        // parent constructor fetches from edm.
        super(context, edm);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isWiFiEnabled() {
        return restrictionPolicy.isWiFiEnabled(false);
    }

    @Override
    public void setWiFiState(boolean state) {
        restrictionPolicy.setWiFiState(state);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return restrictionPolicy.isBluetoothEnabled(false);
    }

    @Override
    public void setBluetoothState(boolean state) {
        restrictionPolicy.setBluetoothState(state);
    }

    @Override
    public boolean isCameraEnabled() {
        return restrictionPolicy.isCameraEnabled(false);
    }

    @Override
    public void setCameraState(boolean state) {
        restrictionPolicy.setCameraState(state);
    }

    @Override
    public boolean isMicrophoneEnabled() {
        return restrictionPolicy.isMicrophoneEnabled(false);
    }

    @Override
    public void setMicrophoneState(boolean state) {
        restrictionPolicy.setMicrophoneState(state);
    }

    /**
     * Subclasses need this accessor because the field is private.
     */
    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }
}
