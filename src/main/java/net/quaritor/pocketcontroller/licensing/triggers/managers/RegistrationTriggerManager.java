/*
 * Wraps a RegistrationTrigger with its own receiver and turns each alarm firing into a broadcast
 * inside the process that asks for the registration reminder. startCountdown and stopAlarm forward
 * to the trigger. The inner receiver calls back into the outer instance to reach the
 * LocalBroadcastManager.
 */
package net.quaritor.pocketcontroller.licensing.triggers.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.triggers.RegistrationTrigger;

public class RegistrationTriggerManager {

    private LocalBroadcastManager broadcastManager;
    /**
     * Created together with the instance, so the trigger registers and later unregisters this same
     * receiver object.
     */
    private final RegistrationTriggerReceiver registrationTriggerReceiver = new RegistrationTriggerReceiver();
    private RegistrationTrigger registrationTrigger;

    public RegistrationTriggerManager(final Context context,
                                      final LocalBroadcastManager broadcastManager,
                                      final Logger logger) {

        this.broadcastManager = broadcastManager;
        registrationTrigger = new RegistrationTrigger(context, registrationTriggerReceiver, logger);
    }

    public void startCountdown() {
        registrationTrigger.startCountdown();
    }

    public void stopAlarm() {
        registrationTrigger.stopAlarm();
    }

    private class RegistrationTriggerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            openRegistrationReminder();
        }
    }


    private void openRegistrationReminder() {
        // LocalBroadcastManager delivers only to receivers registered within this process.
        broadcastManager.sendBroadcast(new Intent("net.quaritor.pocketcontroller.ACTION_SHOW_REGISTRATION_REMINDER"));
    }
}
