/*
 * Dialog fragment that drives the system credential-unlock screen for a pending action. On view
 * creation it dismisses itself if the keystore is already usable; otherwise it starts the unlock
 * activity for a result. When the result arrives it either posts CREDENTIAL_PASSWORD_SET and
 * dismisses, or starts a background checker. The checker polls every 3 seconds until the keystore
 * is usable or the settings lock screen is no longer the top activity, then finishes through
 * onWaitingCompleted.
 */
package net.quaritor.mobicontrol.device.security;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;

import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionDialogFragment;

public class KeyStorePendingActionFragment extends PendingActionDialogFragment {

    private static final int HONEYCOMB = 11;
    private static final int REQUEST_UNLOCK = 1;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private KeyStoreLockManager keyStoreLockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected fields stay null until this call, and onCreateView relies on them.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (keyStoreLockManager.isKeyStoreUnlocked()) {
            logger.debug("[KeyStoreUnlockActivity] keystore already unlocked!");
            dismiss();
        } else {
            try {
                // SDK levels below 11 use the older action name, and newer levels use the
                // "com.android" one.
                String action = HONEYCOMB > Build.VERSION.SDK_INT
                        ? "android.credentials.UNLOCK" : "com.android.credentials.UNLOCK";
                Intent intent = new Intent(action);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_UNLOCK);
            } catch (ActivityNotFoundException e) {
                logger.error("[KeyStoreUnlockActivity] Failed, err=%s", e);
                dismiss();
            }
        }
        // Returning null means the fragment shows no view of its own; only the launched system
        // screen is visible.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. The keystore state is re-read instead to decide whether the
        // unlock worked.
        if (requestCode == REQUEST_UNLOCK) {
            logger.warn("[KeyStoreUnlockActivity][onActivityResult] keystore state=%s",
                    keyStoreLockManager.getKeyStoreState());
            if (keyStoreLockManager.isKeyStoreUnlocked()) {
                messageBus.sendMessageSilently("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
                dismiss();
            } else {
                logger.debug("[KeyStoreUnlockActivity] Started password action completed thread ..");
                new PasswordFinishChecker(getActivity().getApplicationContext()).start();
            }
        }
    }

    /**
     * Runs on the checker thread once polling stops. The fragment is dismissed in both outcomes.
     */
    private void onWaitingCompleted() {
        if (keyStoreLockManager.isKeyStoreUnlocked()) {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET");
        } else {
            logger.warn("[KeyStoreUnlockActivity] ******** User dismissed dialog or failed attempts exceeded retries!");
        }
        dismiss();
    }

    private class PasswordFinishChecker extends Thread {
        private final ActivityManager activityManager;

        private PasswordFinishChecker(Context context) {
            this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        /**
         * Inspects the top activity of the first task only. It reports true when the package is
         * "com.android.settings" and the lowercased class name contains "chooselock" or
         * "confirmlock". For example, "ConfirmLockPassword" becomes "confirmlockpassword" and
         * matches. A null list gives false.
         */
        private boolean isPasswordDialogPresent(List<ActivityManager.RunningTaskInfo> taskInfo) {
            ComponentName componentInfo = null;
            if (taskInfo != null) {
                componentInfo = taskInfo.get(0).topActivity;
            }
            if (componentInfo != null) {
                String activityClass = componentInfo.getClassName().toLowerCase(Locale.ENGLISH);
                boolean isPasswordActive = "com.android.settings".equals(componentInfo.getPackageName())
                        && (activityClass.contains("chooselock")
                        || activityClass.contains("confirmlock"));
                return isPasswordActive;
            }
            return false;
        }

        @Override
        public void run() {
            logger.debug("[KeyStoreUnlockActivity$PasswordFinishChecker] - begin");
            // poll until the keystore is unlocked or the system password dialog is gone
            while (true) { //NOSONAR
                // Each pass sleeps first, so the first check happens at least 3 seconds after the
                // thread starts.
                doDelay(3000L);
                logger.debug("[KeyStoreUnlockActivity] Checking for password action completion ..");
                // getRunningTasks(1) returns at most the single most recent task, which is all
                // that isPasswordDialogPresent inspects.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                boolean isUnlocked = keyStoreLockManager.isKeyStoreUnlocked();
                // The loop has no attempt limit. It continues for as long as the keystore stays
                // locked and the lock screen stays on top.
                if (isUnlocked || !isPasswordDialogPresent(taskInfo)) {
                    logger.warn("[KeyStoreUnlockActivity] Either password set or dialog cancelled!");
                    break;
                }
            }
            onWaitingCompleted();
            logger.debug("[KeyStoreUnlockActivity$PasswordFinishChecker] - end");
        }

        /**
         * An interrupt only cuts the current wait short; the exception is swallowed and polling
         * continues.
         */
        private void doDelay(long delayMillis) {
            try {
                Thread.sleep(delayMillis); //NOSONAR
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }
}
