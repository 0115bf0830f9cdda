/*
 * Tracks failed unlock attempts in a private preferences file named "password". On each failure it
 * stores the device policy manager's current failed-attempt count. On success it reads that count,
 * clears the file, and posts a runnable to the injected handler when the count was positive. The
 * class is a singleton, so every caller shares the same handler.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class FailedPasswordService {

    private final Context context;
    private final Handler handler;
    private final Logger logger;

    @Inject
    public FailedPasswordService(Context context, Handler handler, Logger logger) {
        this.context = context;
        this.handler = handler;
        this.logger = logger;
    }

    public void onPasswordFailure() {
        logger.warn("[FailedPasswordService][onPasswordFailure] Invalid password entered");
        SharedPreferences preferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the system's running total of failed attempts, overwriting the saved value rather
        // than incrementing it.
        editor.putInt("failed_attempts", ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).getCurrentFailedPasswordAttempts());
        editor.commit();
    }

    public void onPasswordSuccess() {
        logger.debug("[FailedPasswordService][onPasswordFailure] Correct password entered");
        SharedPreferences preferences = context.getSharedPreferences("password", Context.MODE_PRIVATE);
        // The count is read before clear() because clearing removes it; with nothing saved the
        // default 0 suppresses the notification.
        int failedAttempts = preferences.getInt("failed_attempts", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        if (failedAttempts > 0) {
            logger.warn("[FailedPasswordService][onPasswordFailure] Notifying about invalid attempts");
            // Posting runs the runnable on the handler's thread instead of the caller's.
            handler.post(createFailedPasswordDialog(failedAttempts));
        }
    }

    private Runnable createFailedPasswordDialog(int failedAttempts) {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }
}
