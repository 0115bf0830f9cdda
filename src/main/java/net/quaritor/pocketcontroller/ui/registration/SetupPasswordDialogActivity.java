/*
 * Dialog that lets the user set a password: it builds two masked text fields, checks the entry
 * when OK is pressed, and on success stores a password flag and the password in the injected
 * settings before it returns RESULT_OK. The fields are created before the buttons, so the OK
 * handler always finds them. Cancelling returns RESULT_CANCELED and stores nothing.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.BaseDialogActivity;

public class SetupPasswordDialogActivity extends BaseDialogActivity {
	@Inject
	PocketControllerSettings settings;
	private EditText passwordEditText;
	private EditText confirmPasswordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs member injection for the @Inject field before settings is first used on the next
		// line.
		BaseApplication.getInjector().injectMembers(this);
		// The reminder flag is reset as soon as the dialog opens, whichever button the user
		// presses later.
		settings.resetPasswordSetupReminderFlag();

		setTitleText(R.string.setup_password_dialog_title);
		setIntroductionText(R.string.setup_password_dialog_introduction);
		// The content text joins the instructions with the length-rule message, which is the same
		// string the error toast shows.
		setContentText(getString(R.string.setup_password_dialog_content) + "\n" + getString(R.string.invalid_password_length));
		initializeContentLayout();

		addButton(R.string.button_not_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		addButton(R.string.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEditText.getText().toString();
				String confirmPassword = confirmPasswordEditText.getText().toString();
				FieldValidator fieldValidator = new FieldValidator(v.getContext());
				// The length must be 4 to 12 characters inclusive; for example, a 3- or
				// 13-character entry shows the toast and keeps the dialog open.
				if (password.length() < 4 || password.length() > 12) {
					fieldValidator.showErrorToast(R.string.invalid_password_length);
					return;
				}
				if (!password.equals(confirmPassword)) {
					fieldValidator.showErrorToast(R.string.passwords_dont_match);
					return;
				}
				settings.setPasswordFlag(true);
				settings.setPassword(password);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void addPasswordEditText(EditText passwordEditText, int idResource) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordEditText.setLayoutParams(layoutParams);
		passwordEditText.setHint(idResource);
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		getContentLayout().addView(passwordEditText);
	}

	private void initializeContentLayout() {
		passwordEditText = new EditText(this);
		addPasswordEditText(passwordEditText, R.string.password_title);
		confirmPasswordEditText = new EditText(this);
		addPasswordEditText(confirmPasswordEditText, R.string.confirm_password_title);
	}
}
