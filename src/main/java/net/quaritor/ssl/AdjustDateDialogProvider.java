/*
 * Builds a translucent dialog on each get() call that shows a certificate date-adjustment message.
 * When the positive button is pressed, the dialog hands the held certificate to the action
 * listener. All constructor arguments are kept as they are and used only when the dialog is built
 * or clicked.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.google.inject.Provider;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

/**
 * Dialog Provider to create a Dialog suggesting a date adjustment for a certificate
 *
 */
public class AdjustDateDialogProvider implements Provider<SafeDialog> {
    private final TrustDialogActionListener action;
    private final X509Certificate dsCert;
    private final Activity activity;
    private final Logger logger;

    public AdjustDateDialogProvider(TrustDialogActionListener action, X509Certificate dsCert, Activity activity, Logger logger) {
        this.action = action;
        this.dsCert = dsCert;
        this.activity = activity;
        this.logger = logger;
    }

    @Override
    public SafeDialog get() {
        // The themed wrapper gives the dialog a translucent, title-less look over the activity.
        SafeDialog.Builder safeBuilder = new SafeDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar)
        );
        safeBuilder.setTitle(activity.getString(R.string.security_certificate));
        safeBuilder.setMessage(activity.getString(R.string.date_adjustment_dialog_message));
        // Only a positive button is set, labelled with the settings string, so nothing in this
        // dialog calls the listener's onClickNo().
        safeBuilder.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        logger.debug("[TrustDialogManager][onclickShowCert] clicked yes, storing cert");
                        action.onClickYes(dsCert);
                    }
                }
        );
        safeBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissal takes no other action, so closing the dialog without pressing the
                // button leaves the certificate unhandled.
                dialogInterface.dismiss();
            }
        });
        return safeBuilder.create();
    }
}
