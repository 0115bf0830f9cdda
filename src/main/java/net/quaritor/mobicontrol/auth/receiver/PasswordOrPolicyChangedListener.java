/*
 * Reacts to three message-bus destinations. After a password policy is applied or the user unlocks
 * the device, it rechecks policy compliance, but only while device admin is active. After a
 * password reset, it records success or failure in the log, the event journal and a server
 * message. Every received message then passes through ensureKeyguardQuality, which acts only on
 * the user-present destination on API level 14 and up. There it schedules a one-off timer that,
 * three seconds later, asks the key store lock manager to request an unlock if the store still
 * needs a storage password and the active policy sets a minimum length above zero.
 */
package net.quaritor.mobicontrol.auth.receiver;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * These destinations must match the strings tested in receive; a destination not listed here is
 * never delivered to this listener.
 */
@Subscribe({@To("net.quaritor.mobicontrol.password-policy-applied"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"), @To("net.quaritor.mobicontrol.auth.RESET_PASSWORD")})
public class PasswordOrPolicyChangedListener implements MessageListener {
    // Delay in milliseconds before the timer task rechecks the key store, so 3000 means three
    // seconds after the user-present message.
    private static final int KEYGUARD_CHECK_DELAY = 3000;
    // Compared against Build.VERSION.SDK_INT, so the keystore check runs only on API level 14 or
    // later.
    private static final int ICS = 14;

    @Inject
    private Context context;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;
    @Inject
    private PasswordPolicyNotificationManager passwordPolicyNotificationManager;
    @Inject
    private MessageBus messageBus;
    @Inject
    private KeyStoreLockManager keyStoreLockManager;
    @Inject
    private Logger logger;
    @Inject
    private EventJournal eventJournal;
    @javax.inject.Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;

    @Override
    public void receive(final Message message) {

        Log.i("soti", "[PasswordOrPolicyChangedListener][receive] Message=" + message);

        // Admin activity gates only the compliance branch, and a reset-password message is handled
        // whether or not admin is active. With admin inactive, policy-applied and user-present
        // messages fall to the else-if, which does not match them, so this step does nothing for
        // them.
        if (deviceAdministrationManager.isAdminActive() &&
                (message.isSameDestination("net.quaritor.mobicontrol.password-policy-applied") ||
                        message.isSameDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"))) {
            passwordPolicyNotificationManager.checkPolicyCompliance();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.auth.RESET_PASSWORD")) {
            handlePasswordReset(message);
        }
        // Runs for every message after the branch above, so a user-present message can both
        // trigger a compliance check and schedule the keystore unlock.
        ensureKeyguardQuality(message);
    }

    private void ensureKeyguardQuality(Message message) {
        if (message.isSameDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT") &&
                Build.VERSION.SDK_INT >= ICS) {
            final KeyStoreState keyStoreState = keyStoreLockManager.getKeyStoreState();
            // Only the REQUIRE_STORAGE_PASSWORD state schedules a task; any other state returns
            // without creating a timer.
            if (keyStoreState == KeyStoreState.REQUIRE_STORAGE_PASSWORD) {
                // After a delay, request a keystore unlock if the storage still needs a password
                // and the active policy requires a password.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // State and admin are read again when the timer fires, because either can
                        // change during the three-second delay.
                        if (keyStoreLockManager.getKeyStoreState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD &&
                                deviceAdministrationManager.isAdminActive()) {
                            int resetPasswordLength = passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength();
                            // A minimum length of zero means the active policy demands no
                            // password, so no unlock is requested.
                            if (resetPasswordLength > 0) {
                                logger.info("[PasswordOrPolicyChangedListener][ensureKeyguardQuality] Requesting keystore unlock ..");
                                keyStoreLockManager.requestUnlock(true);
                            }
                        }
                    }
                }, KEYGUARD_CHECK_DELAY);
            }
        }
    }

    private void handlePasswordReset(Message message) {
        // Any action other than "success", including a missing one, is treated as a failed reset.
        if (message.isSameAction("success")) {
            final String actionResetPassword = context.getResources().getString(R.string.str_eventlog_action_reset_password);
            logger.info(actionResetPassword);
            eventJournal.infoEvent(actionResetPassword);
            // The same text goes to the server as a custom message at INFO level; the failure
            // branch uses ERROR level and an error event instead.
            messageBus.sendMessageSilently(DsMessage.make(actionResetPassword, McEvent.CUSTOM_MESSAGE, LogLevel.INFO));
        } else {
            final String errorResetPassword = context.getString(R.string.str_eventlog_action_reset_fail);
            logger.info(errorResetPassword);
            eventJournal.errorEvent(errorResetPassword);
            messageBus.sendMessageSilently(DsMessage.make(errorResetPassword, McEvent.CUSTOM_MESSAGE, LogLevel.ERROR));
        }
    }
}
