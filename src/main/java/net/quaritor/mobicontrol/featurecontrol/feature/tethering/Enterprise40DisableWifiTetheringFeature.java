/*
 * Adds a Wi-Fi Direct check to the Enterprise22 Wi-Fi tethering feature. After the parent applies
 * the state, it also registers for P2P state broadcasts, but only when a Wi-Fi manager exists, the
 * feature is on and the interface is tetherable. If such a broadcast reports P2P enabled while the
 * feature is still on, it runs the internal disable; any other action goes to the parent handler.
 * Runtime exceptions raised while applying the state are rethrown as DeviceFeatureException.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise40DisableWifiTetheringFeature extends Enterprise22DisableWifiTetheringFeature {

    private static final String TAG = Enterprise40DisableWifiTetheringFeature.class.getSimpleName();

    @Inject
    public Enterprise40DisableWifiTetheringFeature(final Context context, final SettingsStorage storage,
                                                   final Logger logger) {
        super(context, storage, logger);
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        try {
            super.setFeatureState(expectedState);
            // This class adds no unregister call when the condition fails; it only adds the P2P
            // registration on top of the parent's work.
            if (getWiFiManager() != null && isFeatureEnabled() && isInterfaceTetherable()) {
                registerContextReceiver(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            }
        } catch (RuntimeException re) {
            throw new DeviceFeatureException(re);
        }
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws DeviceFeatureException {
        if (intent.getAction().equals(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
            // -1 stands for a missing extra; it does not equal the enabled constant, so it falls
            // into the disabled branch and is only logged.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            getLogger().debug("[%s] @handleConflictIntentReceived, WiFi P2P state changed, state=%s", TAG, state);       //NON-NLS
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                getLogger().debug("[%s] WiFi direct is enabled!", TAG); //NLS_MUST_BE_SUPPRESSED
                // The policy is checked when the broadcast arrives, so a P2P enable seen while the
                // feature is off is only logged.
                if (isFeatureEnabled()) {
                    handleInternalDisable();
                }
            } else {
                getLogger().debug("[%s] WiFi direct is disabled!", TAG); //NLS_MUST_BE_SUPPRESSED
            }
        } else {
            super.handleConflictIntentReceived(context, intent);
        }
    }
}
