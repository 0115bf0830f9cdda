/*
 * Enforces a boolean restriction that keeps the device's NFC radio off. setFeatureState records
 * whether NFC was on before the restriction, switches it off through setEnabledNfc, and registers
 * a receiver for adapter state broadcasts while the restriction holds. The receiver switches the
 * radio off again and shows a toast whenever it starts turning on. When the restriction is lifted,
 * NFC is switched back on only if it was on when the restriction was last imposed, and the
 * receiver is unregistered.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

@Permission(id="android.permission.NFC", target= NfcAdapter.class)
public class Enterprise40DisableNfcFeature extends BooleanBaseFeature {

    /**
     * Values that setEnabledNfc writes under "beam_state" in the default shared preferences: the
     * locked value before disabling and the unlocked value before enabling.
     */
    private static final int BEAM_STATE_LOCKED = 0;
    private static final int BEAM_STATE_UNLOCKED = 5249;

    private static final String TAG = Enterprise40DisableNfcFeature.class.getSimpleName();

    private final Context context;
    private final NfcAdapter nfcAdapter;
    private final BroadcastReceiverActionHelper receiverActionHelper;
    private final FeatureToaster toaster;

    /**
     * Contains the <i>initial</i> state of the Nfc radio before enforcing this feature.
     */
    private boolean isRequiredRadioReEnabled;

    /**
     * Restriction state last passed to setFeatureState with an adapter present; it starts false,
     * and isFeatureEnabled reports it without querying the adapter.
     */
    private boolean featureRestrictionState;

    /**
     * Registered only while the restriction is on; set as a field so that register and unregister
     * act on the same receiver instance.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A missing extra reads as -1, which matches neither ON nor TURNING_ON, so the
                // broadcast is ignored.
                final int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);
                // Both STATE_ON and STATE_TURNING_ON trigger the switch-off, while STATE_OFF and
                // STATE_TURNING_OFF fall through with no action.
                if (isFeatureEnabled() && (state == NfcAdapter.STATE_ON || state == NfcAdapter.STATE_TURNING_ON)) {
                    // our current policy state prevails (Nfc off for this feature)
                    setEnabledNfc(false /* disabled */);
                    getLogger().debug("[%s] Nfc policy conflict detected {state=%s}, disabled Nfc ..",
                            TAG, state);
                    toaster.showRestrictionMessage(getToastMessage());
                }
            }
        }
    };

    @Inject
    public Enterprise40DisableNfcFeature(@NotNull final Context context,
                                         @NotNull final SettingsStorage settingsStorage,
                                         @NotNull final FeatureToaster toaster,
                                         @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableNFC"), logger);

        this.toaster = toaster;
        this.context = context;
        // Null when the device has no NFC adapter; setFeatureState checks for that before any
        // adapter call.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        receiverActionHelper = new BroadcastReceiverActionHelper(context);
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_nfc);
    }

    @Override
    public boolean isFeatureEnabled() {
        // tracks the current NFC restriction state set for this feature
        return featureRestrictionState;
    }

    protected void registerContextReceiver(@NotNull final String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {

        // Without an adapter, enforcing fails with DeviceFeatureException, while lifting does
        // nothing and leaves the state field and receiver untouched.
        if (nfcAdapter == null) {
            if (expectedState) {
                getLogger().error("[%s] NFC not supported on device", TAG);
                throw new DeviceFeatureException("NFC not supported on device");
            }
        } else {

            /* Disable Nfc if it is currently on */
            if (expectedState) {
                // Captured only when enforcing, and read back on a later call with false. Example:
                // NFC on, so the flag is true and the radio goes off; lifting then turns it back
                // on. If NFC was already off, the flag is false and lifting leaves it off.
                isRequiredRadioReEnabled = nfcAdapter.isEnabled();
                if (isRequiredRadioReEnabled) {
                    getLogger().info("[%s] Disabling NFC due to server policy..", TAG);
                    setEnabledNfc(false /* disabled */);
                }
            }

            // Set before the check at the end, which reads it through isFeatureEnabled to choose
            // between registering and unregistering the receiver.
            featureRestrictionState = expectedState;
            getLogger().debug("[%s] Updated feature restriction state to %s", TAG, featureRestrictionState);

            // implicit Nfc policy revert
            if (!expectedState && isRequiredRadioReEnabled  && !nfcAdapter.isEnabled()) {
                getLogger().info("[%s] Enabling NFC as policy is lifted ..", TAG);
                // as before our request the Nfc radio was on, try to re-enable the Nfc radio
                setEnabledNfc(true /* enabled */);
            }

            if (isFeatureEnabled()) {
                registerContextReceiver(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            } else {
                unregisterContextReceiver();
            }
        }
    }

    /**
     * Unregister any internal BroadcastReceiver before invoking super#rollback.
     */
    @Override
    public void rollback() throws DeviceFeatureException {
        unregisterContextReceiver();
        super.rollback();
    }

    /**
     * Synchronized because both setFeatureState and the broadcast receiver call it. Each branch
     * acts only when the adapter is not already in the target state. The preference is committed
     * before the adapter calls. On enable the radio is turned on before NDEF push, and on disable
     * NDEF push is turned off before the radio.
     */
    private synchronized void setEnabledNfc(final boolean enable) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        if (enable) {
            final boolean isAdapterEnabled = nfcAdapter.isEnabled();
            if (!isAdapterEnabled) {
                prefsEditor.putInt("beam_state", BEAM_STATE_UNLOCKED).commit();
                nfcAdapter.enable();
                nfcAdapter.enableNdefPush();
            }
        } else {
            final boolean isAdapterEnabled = nfcAdapter.isEnabled();
            if (isAdapterEnabled) {
                prefsEditor.putInt("beam_state", BEAM_STATE_LOCKED).commit();
                nfcAdapter.disableNdefPush();
                nfcAdapter.disable();
            }
        }
    }
}
