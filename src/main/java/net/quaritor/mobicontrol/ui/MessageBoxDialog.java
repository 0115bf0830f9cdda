package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;

/**
 * The agent's message box: an icon, a message and an OK button under the title.
 */
public class MessageBoxDialog extends Dialog {

    private final TextView messageView;
    private final ImageView iconView;
    private final Button okButton;

    protected MessageBoxDialog(final Context context) {
        super(context);
        setContentView(R.layout.messagebox_dialog);
        messageView = (TextView) findViewById(R.id.txtMsgboxText);
        iconView = (ImageView) findViewById(R.id.icon);
        okButton = (Button) findViewById(R.id.btnMsgBoxOk);
        setIcon(R.drawable.icon_android_message_info);
    }

    public static MessageBoxDialog create(final Context context) {
        return new MessageBoxDialog(context);
    }

    public void setMessage(final CharSequence message) {
        messageView.setText(message);
    }

    public void setIcon(final int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setOkButtonText(final CharSequence text) {
        okButton.setText(text);
    }

    public void setOkButtonListener(final View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
