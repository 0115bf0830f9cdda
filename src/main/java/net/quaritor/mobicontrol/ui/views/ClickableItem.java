package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;

/**
 * A menu row that opens a fragment when chosen.
 */
public abstract class ClickableItem extends Item {

    protected ClickableItem(final String title) {
        super(title);
    }

    public abstract Fragment getFragment();

    @Override
    public boolean isClickable() {
        return true;
    }
}
