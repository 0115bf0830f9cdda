/*
 * Fills one file row of the content library list: name, a date and size line, an icon chosen by
 * file extension, an expiring or new sash, and download progress. fill runs on each bind and sets
 * every part of the row. For a file with no payload that ContentDownloadManager reports as
 * downloading, the description is replaced by a progress bar. The info button gets the row
 * position as its tag, so the shared click listener can tell which row was tapped.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.text.DateFormat;
import java.util.Date;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadInfo;
import net.quaritor.mobicontrol.contentmanagement.ContentDownloadManager;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.FileIconType;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * View holder for File items.
 */
class FileItemViewHolder implements ViewHolder<ContentInfoItem> {
    /**
     * Scale of the progress bar, so progress is shown as a percentage.
     */
    public static final int MAX_PROGRESS_BAR = 100;

    private final Context context;
    private final Resources resources;
    private final ContentDownloadManager contentDownloadManager;
    private final SashText sashText;
    private final DateFormat dateFormat;
    private final View.OnClickListener buttonListener;
    private final TextView nameTextView;
    private final TextView descriptionTextView;
    private final ImageView icon;
    private final ImageView notification;
    private final ImageView notificationText;
    private final ProgressBar progressBar;
    private final ImageView button;

    FileItemViewHolder(Context context, View view, ContentDownloadManager contentDownloadManager, SashText sashText,
                       View.OnClickListener buttonListener) {
        this.context = context;
        this.contentDownloadManager = contentDownloadManager;
        this.sashText = sashText;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
        this.resources = context.getResources();
        this.buttonListener = buttonListener;

        nameTextView = (TextView) view.findViewById(R.id.cm_file_name);
        descriptionTextView = (TextView) view.findViewById(R.id.cm_file_description);
        icon = (ImageView) view.findViewById(R.id.cm_file_icon);
        notification = (ImageView) view.findViewById(R.id.cm_notification);
        notificationText = (ImageView) view.findViewById(R.id.cm_notification_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        button = (ImageView) view.findViewById(R.id.cm_info_img);

        progressBar.setMax(MAX_PROGRESS_BAR);
    }

    @Override
    public void fill(ContentInfoItem item, int position) {
        String name = item.getFriendlyName();

        nameTextView.setText(name);

        long fileSize = item.getFileSize();
        long fileModificationDate = item.getFileModDate();
        updateFileSizeAndLastModDate(fileSize, fileModificationDate);

        icon.setImageResource(getIcon(item.getSourceFile()));

        // Expiring takes precedence over new. When neither applies, both sash views are hidden so
        // no earlier sash stays visible.
        if (item.isExpiring()) {
            notification.setImageResource(R.drawable.red_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(R.string.cm_expiring)));
            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else if (item.isNew()) {
            notification.setImageResource(R.drawable.blue_sash);
            notificationText.setImageBitmap(sashText.getBitmap(context.getString(R.string.cm_new)));
            notification.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.VISIBLE);
        } else {
            notification.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);
        }

        processDownloadState(item);

        updateConnectionState(item);

        // The position tag lets buttonListener find this row's item.
        button.setTag(position);
        button.setOnClickListener(buttonListener);
    }

    private static int getIcon(String name) {
        return FileIconType.getIconIdByExt(name);
    }

    /**
     * Joins the formatted modification date and the size text with a middle dot (U+00B7).
     */
    private void updateFileSizeAndLastModDate(long fileSize, long lastModificationTime) {
        descriptionTextView.setText(dateFormat.format(new Date(lastModificationTime))
                + " \u00b7 "
                + FileUtils.getFileSizeString(resources, fileSize));
    }

    private void updateConnectionState(ContentInfoItem item) {
        if (item.hasPayload()) {
            button.setEnabled(true);
        }
    }

    /**
     * A file with a payload shows the description. Otherwise the download manager is asked about
     * this exact file id and version, and the progress bar is shown only if a download is in
     * progress.
     */
    private void processDownloadState(ContentInfoItem item) {
        if (item.hasPayload()) {
            displayInformationState();
        } else {
            Optional<ContentDownloadInfo> di = contentDownloadManager.getDownloadingItem(item.getFileId(), item.getFileVersion());
            if (di.isPresent()) {
                displayProgressState(di.get());
            } else {
                displayInformationState();
            }
        }
    }

    private void displayInformationState() {
        progressBar.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The bar starts indeterminate and switches to a percentage once any bytes have arrived: 250
     * bytes downloaded of 1000 total gives 250 * 100 / 1000 = 25.
     */
    private void displayProgressState(ContentDownloadInfo di) {
        descriptionTextView.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        if (di.getDownloadedSize() > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(MAX_PROGRESS_BAR);
            progressBar.setProgress((int) (di.getDownloadedSize() * MAX_PROGRESS_BAR / di.getTotalSize()));
        }
    }
}
