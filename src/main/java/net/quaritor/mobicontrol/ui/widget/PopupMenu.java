package net.quaritor.mobicontrol.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A row of buttons shown at the bottom of a screen by the Menu key. Subclasses add their buttons in
 * onCreatePopupMenu and act on a press in onMenuItemSelected.
 */
public class PopupMenu {

    private final Activity activity;
    private PopupWindow popupWindow;

    public PopupMenu(final Activity activity) {
        Assert.notNull(activity, "activity parameter can't be null.");
        this.activity = activity;
    }

    /**
     * @return a list the subclass adds its buttons to; empty here.
     */
    protected List<Button> onCreatePopupMenu() {
        return new ArrayList<Button>();
    }

    protected Button newItem() {
        return (Button) LayoutInflater.from(activity).inflate(R.layout.popup_menu_item, null);
    }

    /**
     * Closes the menu; subclasses then act on the pressed button.
     */
    protected void onMenuItemSelected(final View view) {
        dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void togglePopupMenu() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    private void show() {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (final Button button : onCreatePopupMenu()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onMenuItemSelected(view);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
