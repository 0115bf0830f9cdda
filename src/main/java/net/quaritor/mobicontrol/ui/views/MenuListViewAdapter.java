/*
 * Feeds EntryItem rows to a list view, inflating each row view once and caching its child views in
 * a MenuItemHolder stored as the view's tag. Recycled rows are then refilled through that holder
 * without new lookups.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.ui.FontManager;

public class MenuListViewAdapter extends ArrayAdapter<EntryItem> {
    private final LayoutInflater layoutInflater;
    private final List<EntryItem> items;
    private final FontManager fontManager;

    public MenuListViewAdapter(Context context, List<EntryItem> items, FontManager fontManager)
    {
        super(context, 0, items);
        this.fontManager = fontManager;
        // Reads go through an unmodifiable wrapper of the same list that was passed to the
        // superclass.
        this.items = Collections.unmodifiableList(items);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItemHolder holder;
        View view;
        EntryItem item = items.get(position);

        // Custom fonts are applied only to freshly inflated rows, because a recycled view already
        // carries them along with its holder tag.
        if (convertView == null) {
            view = layoutInflater.inflate(item.getMenuItemLayout(), null);
            fontManager.applyCustomFonts(view);
            holder = item.getMenuItemHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuItemHolder) convertView.getTag();
        }

        item.setViewValues(holder);

        return view;
    }


}
