/*
 * Asks the user to confirm exiting. Yes finishes the activity with RESULT_OK and No finishes it
 * with RESULT_CANCELED, for the caller to read. A checkbox below the text shows the stored
 * autostart flag and writes each change straight back to the settings, whichever button is pressed
 * afterwards.
 */
package net.quaritor.pocketcontroller.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;

public class ExitPromptDialogActivity extends BaseDialogActivity {

	@Inject
	private PocketControllerSettings pocketControllerSettings;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector().injectMembers(this);

		setTitleText(R.string.exit_prompt_dialog_title);
		setIntroductionText(R.string.exit_prompt_dialog_introduction);
		setContentText(R.string.exit_prompt_dialog_content);

		CheckBox checkbox = new CheckBox(this);
		// The initial state is set before the listener is attached, so showing the stored value
		// does not trigger a write back.
		checkbox.setChecked(isAutoStartEnabled());
		checkbox.setOnCheckedChangeListener(new OnCheckBoxCheckedChangeListener());
		checkbox.setText(R.string.common_start_automatically_checkbox);

		getContentLayout().addView(checkbox);

		// Buttons are laid out in the order they are added: No first, then Yes.
		addButton(R.string.button_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		addButton(R.string.button_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private boolean isAutoStartEnabled() {
		return pocketControllerSettings.getAutostartFlag();
	}

	/**
	 * Saves every toggle immediately, so the choice persists even if the user then presses No or
	 * leaves the dialog another way.
	 */
	private class OnCheckBoxCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			pocketControllerSettings.setAutostartFlag(isChecked);
		}

	}

}
