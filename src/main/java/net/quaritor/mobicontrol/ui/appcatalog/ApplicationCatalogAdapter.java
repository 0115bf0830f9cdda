/*
 * Supplies list rows for catalog entries, inflating the row layout only when no recycled view is
 * given. Each row carries its AppCatalogViewHolder as its view tag, and every entry passed in
 * shares the same message bus and SashText. Each getView call refills the holder with the entry at
 * that position.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.SashText;

public class ApplicationCatalogAdapter extends ArrayAdapter<AppCatalogEntry> {

    private final LayoutInflater inflater;
    private final Context context;
    private final MessageBus messageBus;
    private final SashText sashText;

    public ApplicationCatalogAdapter(final Context context, final List<AppCatalogEntry> items, final MessageBus messageBus, final SashText sashText) {
        super(context, R.layout.app_catalog_list_item, items);

        this.context = context;
        this.messageBus = messageBus;
        this.sashText = sashText;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final AppCatalogEntry item = getItem(position);
        final View newView;
        final AppCatalogViewHolder uiHolder;
        // A new row gets a holder stored as its tag; a recycled row reads its holder back from the
        // tag, so every view this adapter hands out must carry an AppCatalogViewHolder tag.
        if (convertView == null) {
            newView = inflater.inflate(R.layout.app_catalog_list_item, null);
            uiHolder = new AppCatalogViewHolder(context, messageBus, newView, sashText);
            newView.setTag(uiHolder);

        } else {
            newView = convertView;
            uiHolder = (AppCatalogViewHolder) convertView.getTag();
        }

        // The holder is refilled on every call, including recycled rows, so no data from the
        // previous entry remains visible.
        uiHolder.fill(item, position);
        return newView;
    }
}
