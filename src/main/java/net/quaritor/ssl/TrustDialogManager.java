/*
 * Keeps a reference to the current Activity and the last dialog shown, so that trust prompts can
 * be shown on that Activity's UI thread. Callers build a dialog Provider with getDialogProvider
 * and pass it to asyncAction. asyncAction skips the request when no Activity is set or a dialog is
 * already showing. Clearing the Activity dismisses the current dialog.
 */
package net.quaritor.ssl;

import android.app.Activity;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the user trust dialogs.
 */
@Singleton
public class TrustDialogManager {

    public static final String NEWLINE = "\n";
    public static final String TWO_NEWLINE = NEWLINE + NEWLINE;
    public static final String ORGANIZATIONAL_UNIT = "OU";
    public static final String ORGANIZATION = "O";
    public static final int HEX = 16;

    private final Logger logger;

    private Activity activity;

    /**
     * Last dialog created by doShowUserTrustPrompt. It stays referenced after being dismissed.
     */
    private SafeDialog dialog;


    @Inject
    public TrustDialogManager(@NotNull Logger logger) {
        logger.debug("[TrustDialogManager] created");
        this.logger = logger;
    }

    public void asyncAction(Provider<SafeDialog> dialogProvider) {
        if (activity == null) {
            logger.debug("[TrustDialogManager] [asyncAction] No activity to show prompt");
            return;
        }

        // Keeps a second prompt from stacking on one that is visible. A dismissed or never-created
        // dialog lets a new one through.
        if (dialog == null || !dialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShowUserTrustPrompt(dialogProvider);
                }
            });
        }
    }


    private void doShowUserTrustPrompt(Provider<SafeDialog> dialogProvider) {
        // Checked again because the Activity may be cleared between posting the Runnable and
        // running it.
        if (activity == null) {
            logger.debug("[TrustDialogManager] [doShowUserTrustPrompt] No activity to show prompt");
            return;
        }
        dialog = dialogProvider.get();
        dialog.show();
    }

    /**
     * Make sure 'activity' exists. This is needed for creating a dialog. If you close the activity
     * and then try to create a dialog, you get an exception.
     *
     * @param activity to set for future certificate dialogs
     */
    public void setActivity(Activity activity) {
        // A dialog is dismissed only when the Activity is cleared, not when one Activity replaces
        // another.
        if (activity == null && dialog != null) {
            dialog.dismiss();
        }
        this.activity = activity;
        logger.debug("[TrustDialogManager] [setActivity] [%s]", activity);
    }

    /**
     * Reset activity.
     *
     * @param activity activity
     */
    public void resetActivity(Activity activity) {
        // Compared by reference, so only the Activity currently held is cleared. Closing a stale
        // Activity leaves the newer one in place.
        if (activity == this.activity) {
            setActivity(null);
        }
    }

    @VisibleForTesting
    Optional<Activity> getActivity() {
        logger.debug("[TrustDialogManager] [getActivity] [%s]", activity);
        return Optional.fromNullable(activity);
    }


    public void removeActivity(Activity activity) {
        if (this.activity == activity) {
            setActivity(null);
        }
    }

    public Provider<SafeDialog> getDialogProvider(
            CertificateValidationErrorType errorType, X509Certificate dsCert,
            String hostName, TrustDialogActionListener onClickListener) {


        // Expired or not-yet-valid certificates get a dialog that leads to the date settings
        // instead of a trust prompt. The Activity used is the one held at the time of this call.
        if (errorType == CertificateValidationErrorType.CERT_EXPIRED
                || errorType == CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID) {
            return new AdjustDateDialogProvider(new ConfigureSettingsListener(activity),
                    dsCert,
                    activity, logger);
        } else {
            return
                    new UserTrustDialogProvider(onClickListener, dsCert, hostName, activity,
                            errorType,
                            logger);
        }
    }


}
