/*
 * Small dialog for editing one setting as a key and a value, pre-filled from a "key = value" line.
 * The continue button writes the pair to SettingsStorage and closes. The second button deletes the
 * typed key and closes.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class EditSettingsDialog extends Dialog {
	
	private final EditText keyField;
	private final EditText valueField;
	private final SettingsStorage settingsStorage;
	
	public EditSettingsDialog(Context context, String line, SettingsStorage settingsStorage) {
		super(context);
		
		this.settingsStorage = settingsStorage;
		
		// The window feature must be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.two_fields_dialog);
		setCancelable(true);
		String title = getContext().getString(R.string.app_name);
		setTitle(title);
		Drawable icon = getContext().getResources().getDrawable(R.drawable.icon);
		setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);
		// The listeners are attached before keyField and valueField are assigned. This is safe
		// because those fields are read only when a button is clicked.
		setOkButton();
		keyField = (EditText) findViewById(R.id.editText1);
		valueField = (EditText) findViewById(R.id.editText2);

		fillData(line);
	}

	private void fillData(String line) {
		// The line is split on " = ". "timeout = 30" gives key "timeout" and value "30". A line
		// with no separator becomes the key with an empty value field. In "a = b = c", only "a"
		// and "b" are used.
		String[] keys = line.split(" = ");
		if (keys.length > 0)
			keyField.setText(keys[0]);
		if (keys.length > 1)
			valueField.setText(keys[1]);			
	}
	
	private void setOkButton() {

		Button btn = (Button) findViewById(R.id.btnContinue);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {						
				
				String key = keyField.getText().toString();
				String value = valueField.getText().toString();
				settingsStorage.setValue(StorageKey.fromString(key), StorageValue.fromString(value));
				dismiss();
			}
		});
		
		// This button deletes whatever key is in the key field, even if the user has edited it.
		Button btnClear = (Button) findViewById(R.id.debug_clear_db);
		btnClear.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {						
				String key = keyField.getText().toString();
				settingsStorage.deleteKey(StorageKey.fromString(key));
				dismiss();
			}
		});		
	}
}
