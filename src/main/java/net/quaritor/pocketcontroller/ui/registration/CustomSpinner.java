package net.quaritor.pocketcontroller.ui.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Spinner;

/**
 * Spinner that can refresh its adapter after its backing list changed.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(final Context context) {
        super(context);
    }

    public CustomSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyDataSetChanged() {
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
