package net.quaritor.pocketcontroller.ui.registration;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains helper methods to aid with field validation
 */
public class FieldValidator
{
    /**
     * The context is used to build every toast view. It is held for as long as the validator
     * lives.
     */
    private Context context;

    public FieldValidator(Context context)
    {
        this.context = context;
    }

    /**
     * Make a text toast popup with the desired error message
     *
     * @param errorMessageId
     *            The resource ID of the error message string
     *
     */
    public void showErrorToast(int errorMessageId)
    {
        // A custom view gives the toast white text on a red background with 8 pixels of padding on
        // each side.
        TextView errorTextView = new TextView(context);
        errorTextView.setBackgroundColor(Color.RED);
        errorTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        errorTextView.setPadding(8, 8, 8, 8);
        errorTextView.setText(errorMessageId);
        errorTextView.setTextColor(Color.WHITE);

        // setView replaces the toast's default view, so the visible text comes from errorTextView
        // rather than from makeText.
        Toast errorToast = Toast.makeText(context, errorMessageId, Toast.LENGTH_LONG);
        errorToast.setView(errorTextView);
        errorToast.show();
    }

    /**
     * Check the input string for emptiness and show an error popup if needed
     *
     * @param editText
     *            The EditText to check
     *
     * @param emptyErrorMessageId
     *            The error message string resource ID
     *
     * @return true if the validation passed
     */
    public boolean validateEditText(EditText editText, int emptyErrorMessageId)
    {
        boolean validationPassed = true;

        String editTextString = editText.getText().toString();
        // Only an exactly empty string fails here. Text made only of spaces passes.
        if (editTextString.equals("")) {
            showErrorToast(emptyErrorMessageId);
            validationPassed = false;
        }
        return validationPassed;
    }

    /**
     * Check the input string for emptiness or invalid format and show an error popup if needed
     *
     * @param editText
     *            The EditText to check
     *
     * @param emptyErrorMessageId
     *            The error message string resource ID
     *
     * @param pattern
     *            The pattern used to check the validation of the field (as a regex pattern).
     *            <p>
     *            Special validation pattens can be used for a few common field types:
     *            <li>android.util.Patterns.PHONE
     *            <li>android.util.Patterns.EMAIL_ADDRESS
     *
     * @param patternErrorMessageId
     *            The error message string resource ID for the pattern check
     *
     * @return true if the validation passed
     */
    public boolean validateEditText(EditText editText, int emptyErrorMessageId, Pattern pattern, int patternErrorMessageId)
    {
        // Starts false so that an empty field returns false. The empty check has already shown its
        // own toast, so no second toast appears.
        boolean validationPassed = false;

        boolean validationFailed = !(validateEditText(editText, emptyErrorMessageId));

        // Check the pattern if the edit text isn't empty
        if (!validationFailed) {
            // matches() requires the entire text to fit the pattern, not just a substring. At most
            // one toast is shown per call.
            Matcher matcher = pattern.matcher(editText.getText().toString());
            if (!matcher.matches()) {
                showErrorToast(patternErrorMessageId);
            } else {
                validationPassed = true;
            }
        }
        return validationPassed;
    }
}
