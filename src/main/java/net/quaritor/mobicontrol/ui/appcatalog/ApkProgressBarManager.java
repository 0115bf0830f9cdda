/*
 * Every public method posts its dialog work to the activity's UI thread through UiHelper, so
 * callers on any thread can drive the dialogs. Both show variants pass through setParams, which
 * first asks close() to hide both dialogs, so a new display replaces whatever was showing. update
 * only moves the horizontal dialog. close hides the dialogs and keeps them for reuse, while cancel
 * cancels only the ones currently showing.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.app.ProgressDialog;

import net.quaritor.mobicontrol.ui.DownloadProgressDialog;
import net.quaritor.mobicontrol.ui.UiHelper;

/**
 * Manages two progress dialogs:
 * 1. A horizontal progress bar with a known maximum.
 * 2. A spinner without a known maximum.
 */
class ApkProgressBarManager {
    private final DownloadProgressDialog progressDialog;
    private final DownloadProgressDialog spinnerDialog;
    private final Activity activity;

    ApkProgressBarManager(Activity activity) {
        this.activity = activity;
        this.progressDialog = new DownloadProgressDialog(activity);
        this.spinnerDialog = new DownloadProgressDialog(activity);
    }

    /**
     * contextSize becomes the bar's maximum and progress restarts at 0. For example, show(2048,
     * ...) followed by update(1024) shows the bar half full.
     */
    public void show(final int contextSize, final String title, final String message) {
        UiHelper.runOnUiThread(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        setParams(progressDialog, title, message);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(contextSize);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    }
                });
    }

    public void show(final String title, final String message) {
        UiHelper.runOnUiThread(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        setParams(spinnerDialog, title, message);
                        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        spinnerDialog.show();
                    }
                });
    }

    /**
     * Affects only the horizontal dialog. A spinner shown through the two-argument show is not
     * changed.
     */
    public void update(final int count) {
        UiHelper.runOnUiThread(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(count);
                    }
                });
    }

    /**
     * Hides both dialogs instead of dismissing them, so the same instances can be configured and
     * shown again later.
     */
    public void close() {
        UiHelper.runOnUiThread(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        spinnerDialog.hide();
                        progressDialog.hide();
                    }
                });
    }

    public void cancel() {
        UiHelper.runOnUiThread(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        // Checked first so that a hidden dialog is not cancelled.
                        if (spinnerDialog.isShowing()) {
                            spinnerDialog.cancel();
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                });
    }

    private void setParams(DownloadProgressDialog dialog, String title, String message) {
    	close();
        dialog.setMessage(message);
        dialog.setTitle(title);
        // The user cannot dismiss the dialogs with the back key, so they disappear only through
        // close or cancel.
        dialog.setCancelable(false);
    }
}
