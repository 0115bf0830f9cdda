package net.quaritor.mobicontrol.shield.antivirus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;
import com.obdator.engine.Scanner;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

/**
 * Activity is needed as we are starting the application installation Intent from it.
 * <p/>
 * This way, when installation completes we get the notification via onActivityResult method.
 */
public class ApplicationRestoreActivity extends Activity implements RestoreDelegate {

    /**
     * Request code for the install activity. Only this code releases the wait in installApp.
     */
    public static final int INSTALL_APPLICATION = 1;
    private static final int PROGRESS_DIALOG_ID = 0;
    private static final int RESTORE_FAILURE_DIALOG_ID = 1;

    @Inject
    private Logger logger;

    @Inject
    private QuarantineProcessor quarantineProcessor;

    @Inject
    private AntivirusNotificationManager antivirusNotificationManager;

    private QuarantineItem quarantineItem;
    /**
     * Blocks the thread running installApp until the UI thread reports that the install activity
     * returned, the failure dialog was dismissed, or the activity was destroyed.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition installCondition = lock.newCondition();
    private boolean completionSignalled;
    private volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // not doing onRestoreInstanceState.

        BaseApplication.getInjector().injectMembers(this);

        logger.debug("[ApplicationRestoreActivity][onCreate] - begin");

        // The intent must carry extras with "applicationPackage", the key used in the notification
        // bundle. Missing extras make getExtras() return null and this line throws.
        String packageName = getIntent().getExtras().getString("applicationPackage");
        logger.debug("[ApplicationRestoreActivity][onCreate] - restore package: %s", packageName);
        quarantineItem = quarantineProcessor.findApplication(packageName);

        // if package not present in quarantine just remove the pending action and finish.
        if (null == quarantineItem) {
            antivirusNotificationManager.removeRestoreNotification(packageName);
            finish();
        } else {
            // The progress dialog cannot be cancelled and stays up until restoreComplete finishes
            // the activity.
            showDialog(PROGRESS_DIALOG_ID);
            quarantineProcessor.startRestore(quarantineItem, this);
        }
        logger.debug("[ApplicationRestoreActivity][onCreate] - end");
    }

    @Override
    protected void onDestroy() {
        logger.debug("[ApplicationRestoreActivity][onDestroy] - begin");
        super.onDestroy();
        // as of now we are not restoring the state of the Activity,
        // but we need to stop the wait in installApp.
        destroyed = true;
        signalCompletion();
        logger.debug("[ApplicationRestoreActivity][onDestroy] - end");
    }


    /**
     * We are getting the result of the install intent when the installation completes.
     *
     * @param requestCode requestCode we send while starting the activity, sub activity.
     * @param resultCode  result code from the sub activity.
     * @param data        actual data we are passing as intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INSTALL_APPLICATION:
                // Any result, including a cancelled install, releases the waiting restore thread.
                signalCompletion();
                break;
            default:
                logger.warn("[ApplicationRestoreActivity][onActivityResult] - unsupported request code - %s", requestCode);
                break;
        }
    }

    /**
     * Instructs us to install the application based on the contents of supplied file.
     *
     * @param filePath path of the application package file to install.
     * @param app      quarantine item being restored.
     */
    @Override
    public void installApp(String filePath, QuarantineItem app) {
        // installApp blocks its calling thread until it is signalled. If it ran on the UI thread,
        // onActivityResult could never run to release it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + filePath);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivityForResult(intent, INSTALL_APPLICATION);

        // to make the restore install to be sequential
        // we are waiting for the user to complete the install.
        waitForCompletion();

        // The install may have been cancelled. The restore notification is removed only when the
        // package is really installed afterwards.
        if (Scanner.packageInstalled(this, quarantineItem.getPackageName())) {
            antivirusNotificationManager.removeRestoreNotification(quarantineItem.getPackageName());
        }

    }

    /**
     * Informs us that the restore has completed.
     *
     * @param totalInstalled The number of packages successfully installed.
     */
    @Override
    public void restoreComplete(int totalInstalled) {
        logger.debug("[ApplicationRestoreActivity][restoreComplete] - begin");
        // Restore callbacks can arrive off the UI thread, so finishing the activity is posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        logger.debug("[ApplicationRestoreActivity][restoreComplete] - end");
    }


    /**
     * Inform the application that a restore failure has occurred.
     *
     * @param quarantineItemApp The app on which the failure occurred.
     * @param reason            An exception which indicates the reason for failure.
     * @return always true.
     */
    @Override
    public boolean restoreFailure(QuarantineItem quarantineItemApp, Exception reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread for the same reason. The dialog's OK button then
                // releases the wait in installApp.
                showDialog(RESTORE_FAILURE_DIALOG_ID);
            }
        });
        return true;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_DIALOG_ID:
                return createProgressDialog();
            case RESTORE_FAILURE_DIALOG_ID:
                return createRestoreFailureDialog();
            default:
                return super.onCreateDialog(id);
        }
    }


    @Override
    public void restoreStart() {
        logger.debug("[ApplicationRestoreActivity][restoreStart]");
    }

    @Override
    public void restoreProgressUpdate(MalwareFoundType malwareFoundType, String s, int i) {
        logger.debug("[ApplicationRestoreActivity][restoreProgressUpdate]");
    }

    private Dialog createRestoreFailureDialog() {
        SafeDialog.Builder builder = new SafeDialog.Builder(this);
        builder.setTitle(R.string.restore_failed_dialog_title);
        // quarantineItem is non-null here, because restore only starts in onCreate when the item
        // was found.
        builder.setMessage(getString(R.string.restore_failed_dialog_contents, quarantineItem.getPackageDisplayName()));
        builder.setPositiveButton(R.string.str_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // releases the wait in installApp.
                signalCompletion();
            }
        });

        return builder.createSystemDialog();
    }

    private Dialog createProgressDialog() {
        SafeProgressDialog progressDialog = new SafeProgressDialog(this);
        progressDialog.setTitle(getString(R.string.quarantine_restore_dialog_title));
        progressDialog.setMessage(getString(R.string.quarantine_restore_dialog_contents));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog.getSystemDialog();
    }

    private void waitForCompletion() {
        lock.lock();
        try {
            while (!completionSignalled && !destroyed) {
                installCondition.await();
            }
            completionSignalled = false;
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the thread fails out of installApp.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            lock.unlock();
        }
    }

    private void signalCompletion() {
        lock.lock();
        try {
            // signalAll wakes every waiter. With no thread waiting, the flag keeps the signal for
            // the next wait.
            completionSignalled = true;
            installCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
