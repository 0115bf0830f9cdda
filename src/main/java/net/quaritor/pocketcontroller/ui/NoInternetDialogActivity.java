/*
 * Shows a dialog about missing connectivity, built from the base class's title, introduction and
 * content text setters plus two buttons. Close ends the dialog with RESULT_CANCELED; Settings
 * opens the system Wi-Fi settings and ends it with RESULT_OK, so the caller can tell whether the
 * user went to fix the connection.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import net.quaritor.pocketcontroller.R;

public class NoInternetDialogActivity extends BaseDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.no_internet_dialog_title);
        setIntroductionText(R.string.no_internet_dialog_introduction);
        setContentText(R.string.no_internet_dialog_content);

        Button okButton = addButton(R.string.button_close);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button settingsButton = addButton(R.string.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK puts the system settings screen in its own task, separate
                // from this app's back stack.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // The result is set after launching settings, so the caller learns of the choice
                // once this dialog finishes, regardless of what the user does in settings.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
