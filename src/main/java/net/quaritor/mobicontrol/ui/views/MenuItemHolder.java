package net.quaritor.mobicontrol.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one menu row, kept in the row's tag so a recycled row is filled without lookups.
 */
public class MenuItemHolder {

    private final TextView title;
    private final ImageView icon;

    public MenuItemHolder(final TextView title, final ImageView icon) {
        this.title = title;
        this.icon = icon;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getIcon() {
        return icon;
    }
}
