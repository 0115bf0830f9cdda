package net.quaritor.mobicontrol.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a file downloads.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(final Context context) {
        super(context);
    }
}
