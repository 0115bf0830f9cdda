/*
 * A titled menu entry with an icon that can build the fragment it opens. It can either inflate its
 * own row view or fill a recycled one through a MenuItemHolder.
 */
package net.quaritor.mobicontrol.ui.views;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.func.functions.F;

public class EntryItem extends ClickableItem {

    private final F<Fragment, Void> fragmentConstructor;
    private final int drawable;

    public EntryItem(
            String title,
            F<Fragment, Void> fragmentConstructor,
            int drawable) {
        super(title);
        this.fragmentConstructor = fragmentConstructor;
        this.drawable = drawable;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater)
    {
        // This method and getMenuItemHolder look up the same two view ids, so any layout returned
        // by getMenuItemLayout must contain both.
        View view = layoutInflater.inflate(getMenuItemLayout(), null);

        TextView title = (TextView) view.findViewById(R.id.list_item_entry_title);
        ImageView image = (ImageView) view.findViewById(R.id.list_item_entry_drawable);

        image.setImageResource(drawable);
        title.setText(getTitle());


        return view;
    }

    /**
     * Subclasses can override this, and MenuListViewAdapter also inflates its rows from this
     * layout.
     */
    protected int getMenuItemLayout()
    {
        return R.layout.list_item;
    }

    public int getDrawable()
    {
        return drawable;
    }

    @Override
    public Fragment getFragment() {
        // Each call invokes fragmentConstructor with a null argument and returns whatever it
        // produces.
        return fragmentConstructor.f(null);
    }

    public void setViewValues(MenuItemHolder holder) {
        holder.getIcon().setImageResource(getDrawable());
        holder.getTitle().setText(getTitle());

    }

    public MenuItemHolder getMenuItemHolder(View view) {
        return new MenuItemHolder((TextView) view.findViewById(R.id.list_item_entry_title),
                (ImageView) view.findViewById(R.id.list_item_entry_drawable));
    }
}
