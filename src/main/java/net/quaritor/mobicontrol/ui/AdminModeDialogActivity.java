/*
 * Shows at most one managed admin-mode dialog at a time, chosen by the "dialog_type" int extra of
 * the intent that starts the activity or is delivered to it again. Type 1 is a password prompt,
 * type 2 an indeterminate progress spinner, and type 3 (also the default when the extra is absent)
 * closes any dialog and finishes. onCreate and onNewIntent both go through dispatchDialog, which
 * first dismisses the dialog recorded in activeDialogId and then stores the "progress_message"
 * resource for the progress dialog to read when it is built. A valid password sends "start" to the
 * ADMIN_MODE destination on the message bus and keeps the activity open, while an invalid password
 * or cancel finishes it.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class AdminModeDialogActivity extends Activity {
    /**
     * Ids passed to showDialog and matched in onCreateDialog; they are also the "dialog_type"
     * values that dispatchDialog accepts.
     */
    private final static int DLG_ADMIN_MODE_PASSWORD = 1;
    private final static int DLG_ADMIN_MODE_PROGRESS = 2;

    @Inject
    private Logger logger;

    @Inject
    private AdminModeDirector adminModeDirector;

    @Inject
    private MessageBus messageBus;

    /**
     * 0 means no managed dialog is showing. Otherwise it holds the id last passed to
     * showDialog.
     */
    private int activeDialogId;
    /**
     * String resource id taken from the "progress_message" extra on each dispatch;
     * createAdminModeProgressDialog reads it while building the progress dialog.
     */
    private int lastMessageResource;

    /**
     * Replaces whatever dialog is up with the one the intent asks for. Example: an intent with
     * dialog_type 2 arriving while the password dialog (1) is showing dismisses dialog 1, sets
     * activeDialogId to 2 and shows the progress dialog.
     */
    private void dispatchDialog(final Intent intent) {
        if (activeDialogId != 0) {
            closeActiveDialog();
        }

        // Dialog type 3 means "close the dialog"
        int dialogCode = intent.getIntExtra("dialog_type", 3);
        logger.debug("[AdminModeDialogActivity][dispatchDialog] Active dialog: %d, requested dialog: %d", activeDialogId, dialogCode);
        // Read before showDialog because onCreateDialog consults it when it builds the progress
        // dialog; without the extra the message falls back to messagebox_empty.
        lastMessageResource = intent.getIntExtra("progress_message", R.string.messagebox_empty);
        logger.debug("[AdminModeDialogActivity][dispatchDialog] Dialog type: %d", dialogCode);

        switch (dialogCode) {
            case DLG_ADMIN_MODE_PASSWORD:
                activeDialogId = DLG_ADMIN_MODE_PASSWORD;
                showDialog(DLG_ADMIN_MODE_PASSWORD);
                break;
            case DLG_ADMIN_MODE_PROGRESS:
                activeDialogId = DLG_ADMIN_MODE_PROGRESS;
                showDialog(DLG_ADMIN_MODE_PROGRESS);
                break;
            // A missing extra also lands here, so an intent without dialog_type just closes any
            // dialog and ends the activity.
            case 3:
                closeActiveDialog();
                finish();
                break;
            // Unknown codes finish without showing anything; a dialog that was already up was
            // dismissed at the top of this method.
            default:
                logger.warn("[AdminModeDialogActivity][dispatchDialog] Unknown dialog type: %d", dialogCode);
                finish();
                break;
        }
    }

    /**
     * dismissDialog only applies to ids shown through showDialog; the zero check skips it when
     * nothing is tracked.
     */
    private void closeActiveDialog() {
        if (activeDialogId != 0) {
            dismissDialog(activeDialogId);
            activeDialogId = 0;
        }

    }

    /**
     * Called from the button handlers, which hold the DialogInterface directly; clearing
     * activeDialogId keeps a later dispatchDialog from dismissing a dialog that is already closed.
     */
    private void closeDialog(final DialogInterface dialog) {
        logger.debug("[AdminModeDialogActivity][closeDialog] Closing dialog %d", activeDialogId);
        activeDialogId = 0;
        dialog.dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication
                .getInjector()
                .injectMembers(this);

        // Injection has to happen before this call, since dispatchDialog logs through the injected
        // logger.
        dispatchDialog(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        logger.debug("[AdminModeDialogActivity][onNewIntent] Got new intent %s", intent);

        // A running instance handles a re-delivered intent through the same dispatch, so it
        // switches dialogs without being recreated.
        dispatchDialog(intent);
    }

    private Dialog createAdminModePasswordDialog() {
        logger.debug("[AdminModeDialogActivity][createAdminModePasswordDialog] Creating password dialog");

        final LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.kiosk_administrator_password_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lockdown_password_dlg_title);
        builder.setView(textEntryView);
        // Not cancelable, so the back key cannot close it; only the two buttons do, each through
        // closeDialog.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final EditText passwordField = (EditText) textEntryView.findViewById(R.id.password);
                final String password = passwordField.getText().toString();
                // On a valid password the dialog closes but the activity stays alive, so a later
                // intent can show another dialog in the same instance.
                if (adminModeDirector.isAdminPasswordValid(password)) {
                    logger.debug("[AdminModeDialogActivity][onClick] Requesting policy rollback");
                    messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.ADMIN_MODE", "start"));
                    closeDialog(dialog);
                } else {
                    // An invalid password shows a toast, closes the dialog and finishes; there is
                    // no second attempt inside this dialog.
                    logger.debug("[AdminModeDialogActivity][onClick] Invalid admin password");
                    Toast.makeText(AdminModeDialogActivity.this, R.string.lockdown_invalid_password, Toast.LENGTH_SHORT).show();
                    closeDialog(dialog);
                    finish();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                closeDialog(dialog);
                finish();
            }
        });

        return builder.create();
    }

    private Dialog createAdminModeProgressDialog() {
        logger.debug("[AdminModeDialogActivity][createAdminModeProgressDialog] Creating progress dialog");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(lastMessageResource));
        progressDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so it stays until dispatchDialog dismisses it for a
        // later intent.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Records the id here as well, so a dialog built through this path is tracked for
        // dismissal even when dispatchDialog did not set it.
        activeDialogId = id;

        Dialog dialog = null;

        switch (id) {
            case DLG_ADMIN_MODE_PASSWORD:
                dialog = createAdminModePasswordDialog();
                break;
            case DLG_ADMIN_MODE_PROGRESS:
                dialog = createAdminModeProgressDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

}
