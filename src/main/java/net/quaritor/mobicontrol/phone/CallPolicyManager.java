/*
 * A thin wrapper over the platform telephony services. It reports whether telephony is available
 * and whether the phone is ringing, and it ends a call through TelecomManager. Both service
 * managers are looked up once, in the constructor, from the injected Context. The Permissions
 * annotation ties the audio, phone-modify and phone-state permissions to their target classes.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Permissions({
        @Permission(id = android.Manifest.permission.MODIFY_AUDIO_SETTINGS, target = AudioManager.class),
        @Permission(id = android.Manifest.permission.MODIFY_PHONE_STATE, target = ITelephony.class),
        @Permission(id = android.Manifest.permission.READ_PHONE_STATE, target = TelephonyManager.class)
})
public class CallPolicyManager {

    private final Context context;
    private final Logger logger;

    private final TelephonyManager telephonyManager;
    private final TelecomManager telecomManager;

    @Inject
    CallPolicyManager(@NotNull Context context, @NotNull Logger logger) {
        this.context = context;
        this.logger = logger;
        // getSystemService can return null when a service is absent. isTelephonySupported checks
        // the telephony manager for this, so callers are expected to call it before
        // isIncomingCall.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    protected boolean isTelephonySupported() {
        return telephonyManager != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }


    // Only the ringing state counts. An idle phone or a call already in progress returns false.
    protected boolean isIncomingCall() {
        int state = telephonyManager.getCallState();
        return state == TelephonyManager.CALL_STATE_RINGING;
    }

    // Returns false when the platform does not end the call.
    protected boolean blockCall() {
        return telecomManager.endCall();
    }
}
