package net.quaritor.mobicontrol.ui.enrollment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Clears the status line as soon as the user edits the enrollment id, so an old error does not
 * stay next to new input.
 */
public class EnrollmentIdInputTextWatcher implements TextWatcher {

    private final TextView enrollmentStatus;

    public EnrollmentIdInputTextWatcher(final TextView enrollmentStatus) {
        Assert.notNull(enrollmentStatus, "enrollmentStatus parameter can't be null.");
        this.enrollmentStatus = enrollmentStatus;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        enrollmentStatus.setText("");
    }
}
