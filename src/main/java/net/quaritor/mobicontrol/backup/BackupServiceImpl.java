/*
 * Service-side BackupService that hands out a new stream object on each call. A call builds either
 * a BackupInputStreamImpl, which writes a fresh database backup, or a RestoreOutputStreamImpl,
 * which opens the restore target file. Creation failures are logged and return null, which the
 * client receives as a null interface.
 */
package net.quaritor.mobicontrol.backup;

import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.FileNotFoundException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DatabaseBackupManager;
import net.quaritor.mobicontrol.storage.DatabaseBackupManagerException;

public class BackupServiceImpl extends BackupService.Stub {
    private final DatabaseBackupManager backupManager;
    private final Logger logger;

    @Inject
    public BackupServiceImpl(final DatabaseBackupManager backupManager, final Logger logger) {
        this.backupManager = backupManager;
        this.logger = logger;
    }

    @Override
    public BackupInputStream getBackupInputStream() throws RemoteException {
        BackupInputStreamImpl impl = null;
        try {
            logger.debug("Creating new BackupInputStream");
            impl = new BackupInputStreamImpl(backupManager, logger);
        } catch (DatabaseBackupManagerException e) {
            logger.error("Cannot create BackupInputStream", e);
        } catch (FileNotFoundException e) {
            logger.error("Back up file not specified", e);
        }

        // Null when construction threw; the binder reply then carries a null binder.
        return impl;
    }

    @Override
    public RestoreOutputStream getRestoreOutputStream() throws RemoteException {
        RestoreOutputStreamImpl impl = null;
        try {
            logger.debug("Creating new RestoreInputStream");
            impl = new RestoreOutputStreamImpl(backupManager, logger);
        } catch (FileNotFoundException e) {
            logger.error("Cannot create RestoreOutputStream", e);
        }
        return impl;
    }
}
