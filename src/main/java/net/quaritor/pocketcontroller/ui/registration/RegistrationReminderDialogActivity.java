/*
 * Shows a two-button dialog that asks the user to register and reports the choice to the calling
 * activity through the result code: RESULT_CANCELED for later and RESULT_OK for now. Both buttons
 * close the dialog after they set the result.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.os.Bundle;
import android.view.View;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.ui.BaseDialogActivity;

public class RegistrationReminderDialogActivity extends BaseDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);

		setTitleText(R.string.registration_reminder_dialog_title);
		setIntroductionText(R.string.registration_reminder_dialog_content);

		addButton(R.string.button_register_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		addButton(R.string.button_register_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
