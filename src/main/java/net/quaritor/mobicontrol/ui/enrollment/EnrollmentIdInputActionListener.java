package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The keyboard's Go key (or Enter) on the enrollment id field presses the enroll button.
 */
public class EnrollmentIdInputActionListener implements TextView.OnEditorActionListener {

    private final Activity parent;
    private final Button enrollButton;

    public EnrollmentIdInputActionListener(final Activity parent, final Button enrollButton) {
        Assert.notNull(parent, "parent parameter can't be null.");
        Assert.notNull(enrollButton, "enrollButton parameter can't be null.");
        this.parent = parent;
        this.enrollButton = enrollButton;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        final boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if ((actionId == EditorInfo.IME_ACTION_GO || enter) && enrollButton.isEnabled() && !parent.isFinishing()) {
            enrollButton.performClick();
            return true;
        }
        return false;
    }
}
