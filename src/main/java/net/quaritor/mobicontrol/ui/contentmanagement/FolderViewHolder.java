/*
 * Fills a folder row with its name and two counts looked up from ContentLibraryStorage by the
 * folder item's id: all documents and new documents in the folder, each shown through a plural
 * string.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.ui.ViewHolder;

/**
 * View holder for Folder items.
 */
class FolderViewHolder implements ViewHolder<ContentInfoItem> {
    private final Resources resources;
    private final ContentLibraryStorage storage;
    private final TextView textView;
    private final TextView totalFiles;
    private final TextView newFiles;

    FolderViewHolder(Context context, ContentLibraryStorage storage, View view) {
        this.storage = storage;
        resources = context.getResources();
        textView = (TextView) view.findViewById(R.id.cm_folder_name);
        totalFiles = (TextView) view.findViewById(R.id.cm_folder_total_files);
        newFiles = (TextView) view.findViewById(R.id.cm_folder_new_files);
    }

    @Override
    public void fill(ContentInfoItem item, int position) {
        textView.setText(item.getFriendlyName());
        int totalCount = storage.getNumberOfAllDocumentsInFolder(item.getId());
        int numberOfNewFiles = storage.getNumberOfNewDocumentsInFolder(item.getId());
        // Each count is passed twice: once to choose the plural form and once as the format
        // argument, so a count of 1 selects the singular text.
        totalFiles.setText(resources.getQuantityString(R.plurals.cm_files_in_folder, totalCount, totalCount));
        newFiles.setText(resources.getQuantityString(R.plurals.cm_new_files_in_folder, numberOfNewFiles, numberOfNewFiles));
    }
}
