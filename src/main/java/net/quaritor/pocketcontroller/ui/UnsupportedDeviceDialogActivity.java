/*
 * Dialog with title, introduction and content texts set from resources and a single OK button.
 * That button finishes with RESULT_CANCELED, so callers always see a cancelled result from this
 * dialog, whether via OK or via back, which also leaves RESULT_CANCELED by default.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.quaritor.pocketcontroller.R;

public class UnsupportedDeviceDialogActivity extends BaseDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.unsupported_device_dialog_title);
        setIntroductionText(R.string.unsupported_device_dialog_introduction);
        setContentText(R.string.unsupported_device_dialog_content);

        Button okButton = addButton(R.string.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {setResult(Activity.RESULT_CANCELED);finish(); }
        });
    }

}
