/*
 * Implements DeviceFeatureManager by forwarding each call directly to a platform enterprise
 * policy. Wi-Fi, Bluetooth, camera and microphone calls go to the MiscPolicy. Roaming data, sync
 * and push calls go to the RoamingPolicy. Both are fetched once from the EnterpriseDeviceManager
 * in the constructor. No feature state is cached here, so every read returns what the platform
 * reports at call time. Subclasses replace the hardware calls while inheriting the roaming ones.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.MiscPolicy;
import android.app.enterprise.RoamingPolicy;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.List;

public class MdmV1DeviceFeatureManager implements DeviceFeatureManager {
    protected static final boolean SHOW_DEBUG_MSG = false;

    private final Context context;
    private final MiscPolicy hwPolicy;
    private final RoamingPolicy roamingPolicy;

    @Inject
    public MdmV1DeviceFeatureManager(
            final Context context,
            final EnterpriseDeviceManager edm) {
        this.context = context;
        // Both policy handles are obtained once at construction and reused by every later call.
        this.hwPolicy = edm.getMiscPolicy();
        this.roamingPolicy = edm.getRoamingPolicy();
    }

    @Override
    public void setWiFiState(final boolean state) {
        hwPolicy.setWiFiState(state);
    }

    @Override
    public void setBluetoothState(final boolean state) {
        hwPolicy.setBluetoothState(state);
    }

    @Override
    public void setCameraState(final boolean state) {
        hwPolicy.setCameraState(state);
    }

    @Override
    public void setMicrophoneState(final boolean state) {
        hwPolicy.setMicrophoneState(state);
    }

    @Override
    public boolean isWiFiEnabled() {
        return hwPolicy.isWiFiEnabled(false);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return hwPolicy.isBluetoothEnabled(false);
    }

    @Override
    public boolean isCameraEnabled() {
        return hwPolicy.isCameraEnabled(false);
    }

    @Override
    public boolean isMicrophoneEnabled() {
        return hwPolicy.isMicrophoneEnabled(false);
    }

    @Override
    public void setRoamingDataState(boolean disableRoamingData) {
        // The flag is passed to setRoamingData unchanged, with no inversion here; the sync and
        // push setters below do the same with their platform methods.
        roamingPolicy.setRoamingData(disableRoamingData);
    }

    @Override
    public void setRoamingSyncState(boolean disableRoamingSync) {
        roamingPolicy.setRoamingSync(disableRoamingSync);
    }

    @Override
    public void setRoamingPushState(boolean disableRoamingPush) {
        roamingPolicy.setRoamingPush(disableRoamingPush);
    }

    @Override
    public boolean isRoamingDataEnabled() {
        return roamingPolicy.isRoamingDataEnabled();
    }

    @Override
    public boolean isRoamingSyncEnabled() {
        return roamingPolicy.isRoamingSyncEnabled();
    }

    @Override
    public boolean isRoamingPushEnabled() {
        return roamingPolicy.isRoamingPushEnabled();
    }

    /**
     * Resolves the activities that handle a market search intent.
     *
     * @return list of matching activities
     */
    @SuppressWarnings("unused")
    private List<ResolveInfo> resolveVendingComponent() {
        // Builds a VIEW intent for a market search URI so the package manager lists activities
        // registered for market links; flags 0 adds no extra match options, so results are not
        // limited to default-category activities.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")); //"some" bogus app
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

}
