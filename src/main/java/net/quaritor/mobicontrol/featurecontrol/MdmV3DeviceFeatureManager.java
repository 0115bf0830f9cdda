/*
 * Changes only the Wi-Fi and Bluetooth writes, to RestrictionPolicy's allowWiFi and
 * allowBluetooth. The matching reads, camera, microphone and roaming are inherited from
 * MdmV2DeviceFeatureManager.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

public class MdmV3DeviceFeatureManager extends MdmV2DeviceFeatureManager {

    @Inject
    public MdmV3DeviceFeatureManager(Context context,
                                     EnterpriseDeviceManager edm,
                                     RestrictionPolicy restrictionPolicy) {
        super(context, edm, restrictionPolicy);
    }

    @Override
    public void setWiFiState(boolean state) {
        // Goes through the inherited accessor because the parent's policy field is private.
        getRestrictionPolicy().allowWiFi(state);
    }

    @Override
    public void setBluetoothState(boolean state) {
        getRestrictionPolicy().allowBluetooth(state);
    }
}
