/*
 * Variant of the unsupported-device dialog that uses its own title, introduction and content
 * resources. Its OK button also finishes with RESULT_CANCELED, so the caller gets the same result
 * as from the other unsupported-device dialog and only the text shown differs.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.quaritor.pocketcontroller.R;

public class UnsupportedDeviceDialogActivityForTesting extends BaseDialogActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.unsupported_device_for_testing_dialog_title);
        setIntroductionText(R.string.unsupported_device_for_testing_dialog_introduction);
        setContentText(R.string.unsupported_device_for_testing_dialog_content);

        Button okButton = addButton(R.string.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {setResult(Activity.RESULT_CANCELED);finish(); }
        });
    }

}
