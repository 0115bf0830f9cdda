/*
 * Screen for entering the credential storage password, keeping OK disabled and a warning visible
 * until the text reaches MIN_PASSWORD_LENGTH characters. onCreateDialog can also build an
 * indeterminate "unlocking" progress dialog under DLG_WAITING, using the system dialog held by
 * SafeProgressDialog.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

public class CredentialStoragePasswordActivity extends Activity {

    private final static int MIN_PASSWORD_LENGTH = 8;
    private final static int DLG_WAITING = 1;
    private EditText password;
    private Button okButton;
    private TextView passwordWarning;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credential_storage_password_dialog);

        BaseApplication.getInjector().injectMembers(this);

        okButton = (Button) findViewById(R.id.cs_ok_btn);
        // Starts disabled because the validator only runs on text changes; the warning's first
        // visibility comes from the layout.
        okButton.setEnabled(false);
        final TextView passwordLabel = (TextView) findViewById(R.id.txt_password_label);
        password = (EditText) findViewById(R.id.txtPassword);
        password.addTextChangedListener(passwordValidator);
        passwordWarning = (TextView) findViewById(R.id.cs_password_warning);


        // Set common strings
        setTitle(R.string.credential_storage_password_title);
        passwordLabel.setText(R.string.credential_storage_password_label);

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        if (id == DLG_WAITING) {
            final SafeProgressDialog safeDialog = new SafeProgressDialog(this);
            safeDialog.setIndeterminate(true);
            safeDialog.setMessage(getString(R.string.unlocking_credential_storage));
            // The dialog handed back to the managed-dialog machinery is the one SafeProgressDialog
            // wraps, not the wrapper itself.
            dialog = safeDialog.getSystemDialog();
        } else
            dialog = super.onCreateDialog(id);

        return dialog;
    }

    private final TextWatcher passwordValidator = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        }

        private boolean isPasswordValid(final CharSequence passwordText) {
            // Counts raw characters, spaces included: "abcd efg" (8 characters) passes, "abcdefg"
            // (7) fails.
            return passwordText.length() >= MIN_PASSWORD_LENGTH;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            final boolean isValid = isPasswordValid(editable.toString());
            okButton.setEnabled(isValid);
            // The warning is visible exactly while OK is disabled, since both follow the same
            // isValid value.
            passwordWarning.setVisibility(isValid ? View.GONE : View.VISIBLE);
        }
    };
}
