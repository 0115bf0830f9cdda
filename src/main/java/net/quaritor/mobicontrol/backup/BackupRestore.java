/*
 * Copies a database backup between a file in the app's private files directory and a bound backup
 * service, in either direction. Backup pulls chunks from the service's BackupInputStream into the
 * file. Restore pushes the file's chunks into the service's RestoreOutputStream and then commits
 * or rolls back. When no service object is held, the start methods bind one by intent, and the
 * connection callback stores the binder in the shared service field and runs the requested
 * transfer.
 */
package net.quaritor.mobicontrol.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;

@Singleton
public class BackupRestore {

    public static final String BACKUP_SERVICE_ACTION = "net.quaritor.mobicontrol.BACKUP_SERVICE";
    public static final String INSTALLER_BACKUP_SERVICE_ACTION = "net.quaritor.mobicontrol.INSTALLER_BACKUP_SERVICE";

    private static final String BACKUP_SERVICE_CATEGORY = "net.quaritor.mobicontrol";
    private static final String INSTALLER_BACKUP_SERVICE_CATEGORY = "net.quaritor.mobicontrol.installer";

    /**
     * Largest number of bytes read from the backup file for each chunk sent to the restore stream:
     * 64 * 1024 = 65,536.
     */
    public static final int CHUNK_SIZE = 64 * 1024;

    private static final String ACTION_BACKUP = "backup";
    private static final String ACTION_RESTORE = "restore";

    /**
     * Set by the injector, replaced on each connection and cleared on disconnect; while it is
     * null, the start methods must bind before transferring.
     */
    private BackupService service;
    private final Context context;
    private final Logger logger;

    @Inject
    public BackupRestore(final Context context, final BackupService binder, final Logger logger) {
        this.context = context;
        this.service = binder;
        this.logger = logger;
        updateBackupStatus();
    }

    /**
     * Only logs whether the backup file exists; it changes no state.
     */
    private void updateBackupStatus() {
        File backup = new File(getBackupFileName());
        if (backup.exists()) {
            logger.debug("       Backup exist");
        } else {
            logger.debug("       No Backup exist");
        }
    }

    public void startBackupService() {
        if (service == null) {
            startService(ACTION_BACKUP);
        } else {
            performBackup();
        }
    }

    public void startRestoreService() {
        if (service == null) {
            startService(ACTION_RESTORE);
        } else {
            performRestore();
        }
    }

    private void performRestore() {
        RestoreOutputStream ros = null;
        try {
            InputStream source = new BufferedInputStream(new FileInputStream(getBackupFileName()));
            ros = service.getRestoreOutputStream();

            byte[] buffer = new byte[CHUNK_SIZE];
            // Starts at 1 so the loop is entered before the first read; read() returns -1 at end
            // of file, which ends the loop.
            int read = 1;
            while (read > 0) {
                read = source.read(buffer);
                if (read > 0) {
                    byte[] chunk;
                    // A short read is copied into an exactly sized array so the stream receives no
                    // stale bytes, e.g. a 150,000-byte file goes as 65,536, 65,536 and 18,928
                    // bytes.
                    if (read < buffer.length) {
                        chunk = new byte[read];
                        System.arraycopy(buffer, 0, chunk, 0, read);
                    } else {
                        chunk = buffer;
                    }
                    // writeChunk reports failure as false, so it is turned into an exception to
                    // reach the rollback below.
                    if (!ros.writeChunk(chunk)) {
                        throw new IOException("Write failed");
                    }
                }
            }
            // Commit runs only after every chunk is written; any exception, including one from
            // commit, leads to rollback once the stream was obtained.
            ros.commit();
            source.close();
        } catch (Exception e) {
            if (ros != null) {
                try {
                    ros.rollback();
                } catch (RemoteException ex) {
                    logger.warn("[%s][performRestore] Trying to rollback - ", ex.getMessage());
                }
            }
            logger.debug("       performRestore failed");
        }
        updateBackupStatus();
    }

    private void performBackup() {
        try {
            OutputStream destination = new BufferedOutputStream(new FileOutputStream(getBackupFileName()));
            BackupInputStream bis = service.getBackupInputStream();

            // The advertised length bounds the loop, and an empty chunk ends it early; e.g. a 150
            // KB backup sent in 64 KB chunks takes three reads and leaves tot at or below zero.
            long tot = bis.getLength();
            byte[] buffer;
            while (tot > 0) {
                buffer = bis.readChunk();
                if (buffer.length == 0) {
                    break;
                }
                destination.write(buffer);
                tot -= buffer.length;
            }
            bis.close();
            destination.close();
        } catch (Exception e) {
            logger.warn("[BackupRestore][performBackup] Backup failed - %s", e.getMessage());
            // A failed backup leaves no partial file behind.
            FileUtils.deleteFileByName(getBackupFileName());
        }
        updateBackupStatus();
    }

    private void startService(String action) {
        Intent serviceIntent = null;
        logger.debug("       Starting service for: " + action);
        // Backup binds the installer's backup service and restore binds the main one, each matched
        // by action plus category.
        if (ACTION_BACKUP.equals(action)) {
            serviceIntent = new Intent(INSTALLER_BACKUP_SERVICE_ACTION);
            serviceIntent.addCategory(INSTALLER_BACKUP_SERVICE_CATEGORY);
        } else if (ACTION_RESTORE.equals(action)) {
            serviceIntent = new Intent(BACKUP_SERVICE_ACTION);
            serviceIntent.addCategory(BACKUP_SERVICE_CATEGORY);
        }
        // Binding completes asynchronously, so the transfer runs later in onServiceConnected, not
        // in this call.
        context.bindService(serviceIntent, new BackupServiceConnection(action), Context.BIND_AUTO_CREATE);
    }

    public void onClearClick(View v) {
        FileUtils.deleteFileByName(getBackupFileName());
        updateBackupStatus();
    }

    private String getBackupFileName() {
        return context.getFilesDir().getAbsolutePath() + "/mc_backup.db";
    }

    /**
     * Remembers which transfer asked for the bind so that the right one runs once the service
     * arrives.
     */
    private class BackupServiceConnection implements ServiceConnection {
        private final String action;

        public BackupServiceConnection(final String action) {
            this.action = action;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackupRestore.this.service = BackupService.Stub.asInterface(service);
            if (ACTION_BACKUP.equals(action)) {
                performBackup();
            } else if (ACTION_RESTORE.equals(action)) {
                performRestore();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BackupRestore.this.service = null;
        }
    }
}
