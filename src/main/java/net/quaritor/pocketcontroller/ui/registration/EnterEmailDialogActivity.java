/*
 * Shows a dialog with one email input field and returns the address to the activity that started
 * it. onCreate swaps the dialog's content text view for a single-line EditText, restores any text
 * saved by onSaveInstanceState, and opens the keyboard. The Ok button runs FieldValidator and
 * finishes only when the text is non-empty and matches Patterns.EMAIL_ADDRESS. In that case it
 * passes the address back under EXTRA_EMAIL with RESULT_OK.
 */
package net.quaritor.pocketcontroller.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;

import net.quaritor.pocketcontroller.R;
import net.quaritor.pocketcontroller.ui.BaseDialogActivity;

/**
 * Dialog activity where it is possible to enter an email address.
 */
public class EnterEmailDialogActivity extends BaseDialogActivity
{
    /**
     * Extra key under which the validated address is returned; RegistrationActivity reads the
     * result with this same constant.
     */
    public static final String EXTRA_EMAIL = "email";

    private EditText emailEditText;
    private FieldValidator fieldValidator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup dialog
        setTitleText(R.string.enter_email_dialog_title);
        setIntroductionText(R.string.enter_email_dialog_introduction);
        // The base dialog's content text view is removed so the EditText added below takes its
        // place in the content layout.
        getContentLayout().removeView(getContentTextView());
        emailEditText = new EditText(this);
        emailEditText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // The class and variation flags together request an email-style keyboard; setMaxLines(1)
        // keeps the entry on one line.
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setMaxLines(1);
        getContentLayout().addView(emailEditText);

        // Restore entered email from previous state
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, otherwise rotation clears
            // the typed text.
            String emailText = savedInstanceState.getString("emailText");
            emailEditText.setText(emailText);
        }

        // Give focus to text edit and show keyboard
        emailEditText.requestFocus();
        // Asks the window to show the soft keyboard at once, so the focused field can be typed
        // into immediately.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // fieldValidator will be used to validate entered email
        fieldValidator = new FieldValidator(this);

        // Add Ok button which returns the entered email when clicked
        addButton(R.string.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows error_please_enter_email, and text that fails the pattern shows
                // error_invalid_email. In either case the dialog stays open and no result is set.
                if (fieldValidator.validateEditText(emailEditText, R.string.error_please_enter_email, Patterns.EMAIL_ADDRESS, R.string.error_invalid_email)) {
                    // Only a validated address reaches the caller; leaving any other way keeps the
                    // Activity default of RESULT_CANCELED, which makes the caller reselect the
                    // first email.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, emailEditText.getText().toString()));
                    finish();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save entered email
        savedInstanceState.putString("emailText", emailEditText.getText().toString());
    }
}
