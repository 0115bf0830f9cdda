package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner of API choices; each row shows the text the subclass gives for its item.
 */
abstract class BaseApiSpinnerAdapter<T> extends ArrayAdapter<T> {

    BaseApiSpinnerAdapter(final Context context, final List<T> values, final int resourceItemId) {
        super(context, resourceItemId, values);
    }

    protected abstract String getItemStringRepresentation(T item);

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return setText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return setText(super.getDropDownView(position, convertView, parent), position);
    }

    private View setText(final View view, final int position) {
        ((TextView) view).setText(getItemStringRepresentation(getItem(position)));
        return view;
    }
}
