package net.quaritor.mobicontrol.ui.enrollment;

import android.view.View;
import android.widget.EditText;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Shows a field's hint only while the field has no focus, so the hint does not sit under the
 * cursor.
 */
public class HintUpdaterFocusChangeListener implements View.OnFocusChangeListener {

    private final int hintResourceId;
    private final EditText field;

    public HintUpdaterFocusChangeListener(final int hintResourceId, final EditText field) {
        Assert.notNull(field, "field parameter can't be null.");
        this.hintResourceId = hintResourceId;
        this.field = field;
        field.setHint(hintResourceId);
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            field.setHint("");
        } else {
            field.setHint(hintResourceId);
        }
    }
}
