/*
 * Keeps the device's background data setting switched off while the feature is enabled, reading
 * and writing that setting through ConnectivityManager in the overridden preference getter and
 * setter. The base class is given the key "DisableBackgroundData". When setFeatureState leaves the
 * feature enabled, a receiver for background data setting changes is registered. If that setting
 * is turned back on, the receiver turns it off again and shows a restriction toast. When the
 * feature ends up disabled, the receiver is unregistered, guarded by receiverRegistered.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

@Permissions(
        {
                @Permission(id = "android.permission.CONNECTIVITY_INTERNAL",
                        target = ConnectivityManager.class),
                @Permission(id = "android.permission.CHANGE_BACKGROUND_DATA_SETTING",
                        target = ConnectivityManager.class)
        }
)
public class Enterprise30DisableBackgroundDataFeature extends SettingsPreferenceBaseFeature {
    private static final String DISABLE_BACKGROUND_DATA = "DisableBackgroundData";
    private static final String TAG = Enterprise30DisableBackgroundDataFeature.class.getSimpleName();
    private final FeatureToaster toaster;

    private final ConnectivityManager connectivityManager;

    // True only between a registerReceiver call and the matching unregisterReceiver, so
    // unregistering is never attempted for a receiver that was not registered; Android throws
    // IllegalArgumentException in that case.
    private boolean receiverRegistered;

    private final BroadcastReceiver backgroundDataReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
                // If switching the setting off raises another change broadcast,
                // isPreferenceEnabled then reads false, so the receiver does not act again.
                if (isFeatureEnabled() && isPreferenceEnabled(context)) {
                    setPreferenceEnabled(context, false);
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        }
    };

    @Inject
    public Enterprise30DisableBackgroundDataFeature(Context context, SettingsStorage settingsStorage, FeatureToaster toaster, Logger logger) {
        super(context, settingsStorage, DISABLE_BACKGROUND_DATA, toaster, logger, true);

        // May be null; both overrides check for this, so a missing service makes writes no-ops and
        // reads report the setting as off.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.toaster = toaster;
    }

    @Override
    protected void setPreferenceEnabled(Context context, boolean isEnabled) {
        // Without a manager nothing is changed and nothing is logged.
        if (connectivityManager != null) {
            connectivityManager.setBackgroundDataSetting(isEnabled);
            getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));
        }
    }

    @Override
    protected boolean isPreferenceEnabled(Context context) {
        // Returning false when there is no manager also keeps the receiver from ever acting.
        return connectivityManager != null && connectivityManager.getBackgroundDataSetting();
    }

    @Override
    protected void setFeatureState(boolean isEnabled) throws DeviceFeatureException {
        // The base class handles the new state first; the branch below then reads
        // isFeatureEnabled() to decide whether to register or unregister.
        super.setFeatureState(isEnabled);
        if (isFeatureEnabled()) {
            getContext().registerReceiver(backgroundDataReceiver,
                    new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
            receiverRegistered = true;
        } else if (receiverRegistered) {
            getContext().unregisterReceiver(backgroundDataReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_background_data);
    }
}
