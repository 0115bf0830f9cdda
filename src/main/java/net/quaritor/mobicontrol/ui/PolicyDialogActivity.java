/*
 * Base for activities that exist only to show one modal message box: subclasses supply the text
 * and the OK action. onCreate injects members and sets the layout, onPostCreate asks for dialog id
 * 0, and onCreateDialog builds a MessageBoxDialog, lets the subclass fill its text and attaches
 * the handlers. OK, dismiss and cancel each end by finishing the activity.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

public abstract class PolicyDialogActivity extends ModalActivity {

    private final static int DIALOG = 0;

    @Inject
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must precede getLogger, which otherwise returns a null logger.
        BaseApplication.getInjector().injectMembers(this);
        getLogger().debug("[*] onCreate");

        setContentView(R.layout.dialog_activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // showDialog makes the activity call onCreateDialog with this id the first time and reuse
        // the managed dialog afterwards.
        showDialog(DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is handled here; any other id goes to the default implementation.
        return id == DIALOG ? createDialog() : super.onCreateDialog(id);
    }

    private MessageBoxDialog createDialog() {

        MessageBoxDialog msg = MessageBoxDialog.create(this);

        setTextMessages(msg);
        setMessageBoxHandler(msg);
        
        return msg;
    }

    protected void setMessageBoxHandler(MessageBoxDialog msg){

        msg.setOnDismissListener(new InternalOnDismissListener());
        msg.setOnCancelListener(new InternalOnCancelListener());
        msg.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageBoxOkPressed();
                // The subclass action runs first, then the activity closes, so subclasses need not
                // finish it themselves.
                finish();
            }
        });
    }

    protected abstract void setTextMessages(MessageBoxDialog msg);

    protected abstract void onMessageBoxOkPressed();

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Closing the dialog by any route also ends the activity, which would otherwise stay open with
     * nothing to show.
     */
    private void closeDialogAndActivity(DialogInterface dialog) {
        dialog.dismiss();
        finish();
    }

    public class InternalOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            closeDialogAndActivity(dialog);
        }
    }

    public class InternalOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeDialogAndActivity(dialog);
        }
    }
}
