/*
 * Implements DisableCellularData through platform services instead of a raw secure setting. The
 * state is read from ConnectivityManager's mobile-data flag and written through
 * TelephonyManager.setDataEnabled. If the connectivity service is unavailable at construction,
 * reads return false and writes are skipped.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise23DisableCellularDataFeature extends SettingsPreferenceBaseFeature {
    private static final String TAG = Enterprise23DisableCellularDataFeature.class.getSimpleName();

    private static final String DISABLE_CELLULAR_DATA = "DisableCellularData";
    private final ConnectivityManager connectivityManager;

    @Inject
    public Enterprise23DisableCellularDataFeature(Context context, SettingsStorage storage, FeatureToaster toaster,
                                                  Logger logger) {
        super(context, storage, DISABLE_CELLULAR_DATA, toaster, logger, true);

        // Looked up once; a null result makes both preference hooks below do nothing.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected boolean getLastPrefValue() {
        // Fixed at false; nothing is read from storage or the device.
        return false;
    }

    @Override
    protected void setPreferenceEnabled(Context context, boolean isEnabled) {
        // The guard checks the connectivity manager, while the write goes through the telephony
        // service, which is fetched on each call.
        if (connectivityManager != null) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(isEnabled);
            getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s",
                    TAG, String.valueOf(isEnabled));
        }
    }

    @Override
    protected boolean isPreferenceEnabled(Context context) {
        // A null manager short-circuits to false without calling the service.
        return connectivityManager != null && connectivityManager.getMobileDataEnabled();
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_mobile_data);
    }
}
