/*
 * Two-step device password entry: the first entry must satisfy the active password policy, and the
 * second must match the first exactly. A TextWatcher checks the current text on every edit,
 * against whichever rule the current step needs. It shows or hides the warning and enables OK only
 * when the text passes. The second OK resets the device password through the policy processor, and
 * the activity finishes whether or not the reset succeeds.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Implementation of change password dialog
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class DevicePasswordDialogActivity extends Activity
{

    /**
     * The step value selects the rule: 1 means the first entry, checked against the policy, and 2
     * means the confirmation, compared with firstPassword.
     */
    private int step = 1;

    private EditText devicePassword;
    private TextView passwordLabel;
    private TextView passwordWarning;
    private Button okButton;
    private String firstPassword;
    private final PasswordValidator passwordValidator = new PasswordValidator();

    @Inject
    private Logger logger;

    @Inject
    private PasswordPolicyProcessor passwordPolicyProcessor;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Injection must happen before the validator is first called at the end of onCreate, since
        // that call reads passwordPolicyProcessor.
        BaseApplication.getInjector().injectMembers(this);

        setContentView(R.layout.device_password_dialog);

        devicePassword = (EditText) findViewById(R.id.txtDevicePassword);

        devicePassword.addTextChangedListener(passwordValidator);

        passwordLabel = (TextView) findViewById(R.id.txt_password_label);
        passwordWarning = (TextView) findViewById(R.id.device_password_warning);

        okButton = (Button) findViewById(R.id.cs_ok_btn);
        okButton.setEnabled(false);
        // The validator is run once on the initial text so that the warning and button state match
        // it before the user types.
        passwordValidator.afterTextChanged(devicePassword.getText());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning to the activity puts validation back on the policy rule.
        step = 1;
    }


    public void onOkClick(View okBtn)
    {
        if (step == 1)
        {
            firstPassword = devicePassword.getText().toString();
            // Clearing the field fires afterTextChanged while step is still 1. The button state
            // after this click therefore reflects a policy check of the empty string, and the
            // match rule applies from the next edit on.
            devicePassword.setText("");
            passwordLabel.setText(R.string.txt_confirm_device_password);
            step++;
        }
        else
        {
            resetPassword();
        }
    }

    private void resetPassword()
    {
        try
        {
            // The confirmation text is passed in. The validator enables OK at step 2 only when
            // that text equals firstPassword.
            passwordPolicyProcessor.resetPassword(devicePassword
                    .getText().toString());
        }
        catch (PasswordPolicyException ex)
        {
            // A policy rejection is only logged. finish() below runs either way.
            logger.error(
                    "[DevicePasswordDialogActivity][onOkClick] Failed to reset password",
                    ex);
        }
        finish();
    }

    public void onCancelClick(View cancelBtn)
    {
        finish();
    }

    private class PasswordValidator implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String password = s.toString();
            // At step 1 the text is checked against the policy, and any failure reason comes from
            // the policy itself.
            if (step < 2)
            {
                PasswordPolicy policy = passwordPolicyProcessor.getActivePolicy();
                boolean isValid = policy.isPasswordSatisfactory(password);
                passwordWarning.setVisibility(isValid ? View.GONE : View.VISIBLE);
                if (isValid)
                {
                    onPasswordOk();
                }
                else
                {
                    onBadPassword(policy.getPasswordFailedReason(DevicePasswordDialogActivity.this, password));
                }
            }
            else
            {
                // compareTo returning 0 means the two strings are identical, for example "abc1"
                // matches "abc1" but not "ABC1".
                if (firstPassword != null && password.compareTo(firstPassword) == 0)
                {
                    onPasswordOk();
                }
                else
                {
                    onBadPassword(getString(R.string.passwords_doesnt_match));
                }
            }
        }

        private void onPasswordOk()
        {
            passwordWarning.setVisibility(View.GONE);
            okButton.setEnabled(true);
        }

        private void onBadPassword(String passwordFailedReason)
        {
            passwordWarning.setText(passwordFailedReason);
            passwordWarning.setVisibility(View.VISIBLE);
            okButton.setEnabled(false);
        }
    }
}
