/*
 * Adapter for the versions list: it inflates content_library_row_version rows, reuses them through
 * a VersionHolder kept in the view's tag, and checks the radio button of the row whose version
 * equals selectedVersion.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;

public class ContentVersionsAdapter extends ArrayAdapter<ContentInfoItem> {
    private final DateFormat dateFormat;
    private final int selectedVersion;

	public ContentVersionsAdapter(Context context, List<ContentInfoItem> objects, int selectedVersion) {
		// Passes resource id 0 because getView inflates its own row layout.
		super(context, 0, objects);
        this.selectedVersion = selectedVersion;
        // The date format follows the device's date settings.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.content_library_row_version, null);
            viewHolder = new VersionHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VersionHolder) convertView.getTag();
        }

        viewHolder.apply(getItem(position));
        return convertView;
    }

    private class VersionHolder {

        private final TextView versionDate;
        private final TextView versionText;
        private final RadioButton selected;

        VersionHolder(View view) {
            versionDate = (TextView) view.findViewById(R.id.cm_version_date);
            versionText = (TextView) view.findViewById(R.id.cm_version);
            selected = (RadioButton) view.findViewById(R.id.cm_version_selected);
        }

        void apply(ContentInfoItem item) {
            long date = item.getFileModDate();

            // Chooses the date to show by falling back: the modification date, then the creation
            // date when that is 0, then the downloaded date when both are 0.
            if (date == 0L) {
                date = item.getFileCreateDate();
            }
            if (date == 0L) {
                date = item.getDownloadedDate().getDate();
            }

            selected.setChecked(item.getFileVersion() == selectedVersion);
            versionDate.setText(dateFormat.format(date));
            versionText.setText(item.getVersionNo());
        }
    }
}
