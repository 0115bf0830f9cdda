/*
 * Callback for showing a document's details, given its list position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;

public interface DocumentClickListener {

    void onDocumentDetailsClick(ContentInfoItem item, int position);
}
