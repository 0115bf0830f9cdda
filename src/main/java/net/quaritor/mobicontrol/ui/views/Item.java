package net.quaritor.mobicontrol.ui.views;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A row of a list screen: it builds its own view and answers clicks.
 */
public abstract class Item {

    private final String title;

    protected Item(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract View inflate(LayoutInflater layoutInflater);

    public void onClick() {
    }

    public boolean onLongClick() {
        return false;
    }

    public boolean isClickable() {
        return false;
    }
}
