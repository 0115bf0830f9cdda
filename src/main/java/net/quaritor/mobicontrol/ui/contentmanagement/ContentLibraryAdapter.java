/*
 * Feeds a list view with content library entries, showing each as either a file row or a folder
 * row. Counts and items come from the adapter's own read-only view of the list, which
 * updateAdapter replaces wholesale before invalidating the list. getView inflates a row only when
 * no recycled view is supplied and stores a matching holder in the view's tag; otherwise it reuses
 * that holder. Either way, the holder is refilled with the entry and its position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;

/**
 * Adapter for ListView's presenting the contents of the Content library. ListView's display representation of
 * <code>ContentInfoItem</code>
 *
 */
public class ContentLibraryAdapter extends ArrayAdapter<ContentInfoItem> {
    /**
     * Indexed by view type, so FILE_ITEM and FOLDER_ITEM must stay equal to the positions of their
     * layouts here; the array length is also the reported view type count.
     */
    private static final int[] ITEM_LAYOUT = new int[]{
            R.layout.content_library_row_file,
            R.layout.content_library_row_directory
    };

    private static final int FILE_ITEM = 0;
    private static final int FOLDER_ITEM = 1;

    private final ContentDownloadManager contentDownloadManager;
    private final ContentLibraryStorage storage;
    /**
     * Read-only wrapper over the caller's list rather than a copy, so later changes to that list
     * show through; getCount and getItem read this, not the list given to the superclass.
     */
    private List<ContentInfoItem> items;
    private final LayoutInflater inflater;
    private final SashText sashText;
    private final DetailsOnClickListener detailsOnClickListener;
    /**
     * May be null, in which case details clicks are ignored.
     */
    private final DocumentClickListener listener;

    public ContentLibraryAdapter(final Context context, final List<ContentInfoItem> contentInfoItemList,
                                 final ContentDownloadManager contentDownloadManager, final ContentLibraryStorage storage, 
                                 final SashText sashText, final DocumentClickListener listener) {
        super(context, 0, contentInfoItemList);
        this.contentDownloadManager = contentDownloadManager;
        this.storage = storage;
        this.sashText = sashText;
        this.listener = listener;
        items = Collections.unmodifiableList(contentInfoItemList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailsOnClickListener = new DetailsOnClickListener();
    }

    public void updateAdapter(final List<ContentInfoItem> allEntries) {
        items = Collections.unmodifiableList(allEntries);
        invalidate();
    }

    public void invalidate() {
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentInfoItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_LAYOUT.length;
    }

    @Override
    public int getItemViewType(final int position) {
        final ContentInfoItem item = items.get(position);
        // Example: a folder entry yields 1, which selects the directory row layout and a
        // FolderViewHolder.
        return item.isFolder() ? FOLDER_ITEM : FILE_ITEM;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Because two view types are reported, a recycled view always comes from a row of the same
        // type, so the holder in its tag fits this entry.
        if (v == null) {
            int type = getItemViewType(position);
            v = inflater.inflate(ITEM_LAYOUT[type], null);
            holder = createHolder(v, type);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.fill(getItem(position), position);
        return v;
    }

    private ViewHolder createHolder(final View v, final int type) {
        return type == FILE_ITEM
                ? new FileItemViewHolder(getContext(), v, contentDownloadManager, sashText, detailsOnClickListener) : new FolderViewHolder(getContext(), storage, v);
    }

    /**
     * On click listener, for displaying <code>ContentInfoItem</code> details.
     *
     */
    private class DetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            if (listener != null) {
                // Expects the clicked view's tag to hold the row position as an Integer; a null
                // tag would throw on unboxing.
                final Integer position = (Integer) view.getTag();
                listener.onDocumentDetailsClick(getItem(position), position);
            }
        }
    }
}
