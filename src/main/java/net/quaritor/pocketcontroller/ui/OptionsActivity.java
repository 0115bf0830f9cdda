/*
 * Screen that loads and saves three settings flags and a password through the injected
 * PocketControllerSettings. onCreate inflates the layout, initializeUI looks up the controls and
 * wires listeners, then initializeSecurityControls fills them from stored settings. Save validates
 * the password only when password protection is checked, writes the flags, then opens MainActivity
 * and finishes this screen.
 */
package net.quaritor.pocketcontroller.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.registration.FieldValidator;
import net.quaritor.pocketcontroller.utils.UiUtils;

public class OptionsActivity extends Activity{

	// UI Controls
	private Button saveButton;
	private EditText passwordEditText;
	private CheckBox enablePasswordCheckBox;
	private CheckBox userMustAcceptConnectionCheckBox;
	private CheckBox autoStartCheckBox;

    @Inject private PocketControllerSettings settings;
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        
        // The options layout is inflated with the shared background drawable applied, and the
        // returned view becomes the content.
        View view = UiUtils.applyBackground(R.layout.options, R.drawable.background, this);

		setContentView(view);
		initializeUI();
	}

	private void openMain()
	{
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	private void initializeUI() {

		// Auto start checkbox
		autoStartCheckBox = (CheckBox)findViewById(R.id.autostart_checkbox);
		
		// Security controls
		enablePasswordCheckBox = (CheckBox)findViewById(R.id.configure_password_checkbox);
		// Keeps the password field editable only while the checkbox is checked;
		// initializeSecurityControls later sets the checkbox, which fires this listener too.
		enablePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {
		    public void onCheckedChanged(CompoundButton buttonView, 
		                                 boolean isChecked) {
		        passwordEditText.setEnabled(isChecked);
		    }
		});
		passwordEditText = (EditText)findViewById(R.id.password);
		// The listener only reacts to later changes, so the field's starting enabled state is
		// copied from the checkbox here.
		passwordEditText.setEnabled(enablePasswordCheckBox.isChecked());
		userMustAcceptConnectionCheckBox = (CheckBox)findViewById(R.id.user_must_accept_connection);

		saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(saveButtonOnClickListener);

		// Must run after all the findViewById calls above, because it writes directly to those
		// fields.
		initializeSecurityControls();
	}

	private void initializeSecurityControls() {
		// Auto start checkbox
		autoStartCheckBox.setChecked(settings.getAutostartFlag());
		
		String password = settings.getPassword();
		boolean passwordFlag = settings.getPasswordFlag();
		enablePasswordCheckBox.setChecked(passwordFlag);
		// The stored password is shown only when protection is on; otherwise the field stays at
		// its layout default.
		if(passwordFlag)
		{
			passwordEditText.setText(password);
		}
		boolean userMustAcceptConnectionFlag = settings.getUserMustAcceptConnectionFlag();
		userMustAcceptConnectionCheckBox.setChecked(userMustAcceptConnectionFlag);
	}

    //----------------------------------------------
    // Click Listeners
	//----------------------------------------------
	
	private View.OnClickListener saveButtonOnClickListener = new View.OnClickListener(){
		public void onClick(View view) {

			FieldValidator fieldValidator = new FieldValidator(getApplicationContext());
			String password = passwordEditText.getText().toString();
			boolean passwordFlag = enablePasswordCheckBox.isChecked();

			// Validate password
			if(passwordFlag)
			{
				// Length is checked inclusively from 4 to 12: "abc" (3) shows the error toast and
				// saves nothing, while a 12-character password passes.
				if ((password.length() < 4) || (password.length() > 12)){
					fieldValidator.showErrorToast(R.string.invalid_password_length);
					return;
				}
				// With protection off, no password is written, so any previously stored password
				// remains in settings.
				settings.setPassword(password);
			}

			// Save options
			settings.setPasswordFlag(passwordFlag);
			settings.setUserMustAcceptConnectionFlag(userMustAcceptConnectionCheckBox.isChecked());
			settings.setAutostartFlag(autoStartCheckBox.isChecked());
			// Exit the activity
			openMain();
			// MainActivity is started with CLEAR_TOP so activities above it in its task are
			// removed; finish() then removes this screen too.
			finish();
		}
	};
}
