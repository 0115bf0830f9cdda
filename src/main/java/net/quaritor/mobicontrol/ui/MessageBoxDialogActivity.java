package net.quaritor.mobicontrol.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

/**
 * Shows the message box that MessageBoxParams in the "params" extra describes. OK answers IDOK,
 * or IDYES for a yes/no box; a box with a timeout counts down on its button and closes with the
 * timeout result code; Back answers IDCANCEL.
 */
public class MessageBoxDialogActivity extends ModalActivity {

    private static final int IDOK = 1;
    private static final int IDCANCEL = 2;
    private static final int IDYES = 6;
    /**
     * Low four bits of the box type: the buttons, 3 and 4 being the yes/no kinds.
     */
    private static final int BUTTONS_MASK = 0x0F;
    private static final int MB_YESNOCANCEL = 3;
    private static final int MB_YESNO = 4;

    private MessageBoxDialog dialog;
    private MessageBoxParams params;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("params");
        if (params == null) {
            params = new MessageBoxParams();
        }
        setTimeoutResultCode(params.getTimeoutResultCode());

        dialog = MessageBoxDialog.create(this);
        dialog.setTitle(params.getTitle().length() > 0 ? params.getTitle() : getString(R.string.app_name));
        dialog.setMessage(params.getMessage());
        dialog.setIcon(params.getIconType().getResourceId());
        dialog.setOkButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final int buttons = params.getType() & BUTTONS_MASK;
                setDialogResult(buttons == MB_YESNO || buttons == MB_YESNOCANCEL ? IDYES : IDOK);
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                setDialogResult(IDCANCEL);
                finish();
            }
        });
        dialog.show();
        if (params.getAutocloseTimeout() > 0) {
            onTimerTick(params.getAutocloseTimeout());
            startTimer(params.getAutocloseTimeout());
        }
    }

    @Override
    protected void onTimerTick(final int secondsRemaining) {
        dialog.setOkButtonText(String.format("%s (%d)", getString(R.string.messagebox_ok), secondsRemaining));
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }
}
