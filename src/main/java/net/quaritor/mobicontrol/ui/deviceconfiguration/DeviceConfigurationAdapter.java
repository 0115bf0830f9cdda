package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.quaritor.mobicontrol.ui.views.Item;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Shows the device configuration rows; each row builds its own view and handles its own clicks.
 */
public class DeviceConfigurationAdapter extends BaseAdapter {

    private final List<Item> items;
    private final LayoutInflater layoutInflater;

    public DeviceConfigurationAdapter(final Context context, final List<Item> items, final LayoutInflater layoutInflater) {
        Assert.notNull(items, "items parameter can't be null.");
        this.items = items;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isEnabled(final int position) {
        return items.get(position).isClickable();
    }

    /**
     * Rows are built anew each time, since every item keeps the views it shows its value in.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Item item = items.get(position);
        final View view = item.inflate(layoutInflater);
        if (item.isClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    item.onClick();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    return item.onLongClick();
                }
            });
        }
        return view;
    }
}
