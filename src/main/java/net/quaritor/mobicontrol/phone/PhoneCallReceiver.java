/*
 * Receives outgoing-call and phone-state broadcasts and asks CallPolicyProcessor whether the call
 * is blocked. An outgoing call is stopped by clearing the broadcast's result data. An incoming
 * call is checked when the phone starts ringing and is ended through cancelCall.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;
import net.quaritor.mobicontrol.logging.Logger;

public class PhoneCallReceiver extends ProtectedBroadcastReceiver {
    @Inject
    private Logger logger;

    @Inject
    private CallPolicyProcessor callPolicyProcessor;

    @Override
    public void onProcess(Context context, Intent intent) {
        // The fields are injected on each broadcast, so without an injector they would stay null;
        // the intent is dropped instead.
        if (!BaseApplication.hasInjector()) {
            Log.e("soti", "Application is not ready to process this intent: " + intent);
            return;
        }
        BaseApplication.getInjector().injectMembers(this);

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            logger.debug("[call]outgoing call [%s]", number);
            if (callPolicyProcessor.isOutgoingNumberBlocked(number)) {
                logger.debug("[call]outgoing call deny [%s]", number);
                // Setting the result data of ACTION_NEW_OUTGOING_CALL to null cancels the outgoing
                // call.
                setResultData(null);
            }
        } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only the ringing state is checked, since it carries the incoming number; other
            // phone-state changes are ignored.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                logger.debug("[call]incoming call [%s]", number);
                if (callPolicyProcessor.isIncomingNumberBlocked(number)) {
                    logger.debug("[call]incoming deny [%s]", number);
                    callPolicyProcessor.cancelCall();
                }
            }
        }
    }
}
