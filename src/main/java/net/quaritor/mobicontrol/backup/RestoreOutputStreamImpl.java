/*
 * Receiving end of a restore: a binder stub that writes incoming chunks into the file named by
 * DatabaseBackupManager, then either restores the database from it on commit or discards it on
 * rollback. The file is opened when the object is built, so each instance serves one transfer,
 * with writeChunk calls followed by commit or rollback, both of which close the stream.
 */
package net.quaritor.mobicontrol.backup;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DatabaseBackupManager;
import net.quaritor.mobicontrol.storage.DatabaseBackupManagerException;
import net.quaritor.mobicontrol.util.FileUtils;

public class RestoreOutputStreamImpl extends RestoreOutputStream.Stub {
    private final String backupFileName;
    private final OutputStream destinationStream;
    private final DatabaseBackupManager backupManager;
    private final Logger logger;

    public RestoreOutputStreamImpl(final DatabaseBackupManager backupManager, final Logger logger)
            throws FileNotFoundException {
        this.backupManager = backupManager;
        this.logger = logger;
        backupFileName = backupManager.getDatabaseBackupName();
        // Opened here, so the target file is created or truncated before any chunk arrives.
        destinationStream =  new BufferedOutputStream(new FileOutputStream(backupFileName));
    }

    @Override
    public boolean writeChunk(final byte[] chunk) {
        // Write errors are returned as false rather than thrown, leaving the caller to decide on
        // rollback.
        boolean success = true;
        try {
            destinationStream.write(chunk);
        } catch (IOException e) {
            logger.error("Cannot write database backup", e);
            success = false;
        }
        return success;
    }

    @Override
    public void commit() {
        try {
            // Closing first flushes the buffered bytes so that the restore reads the complete
            // file.
            destinationStream.close();
            backupManager.restoreDatabase(backupFileName);
            deleteBackupFile();
        } catch (IOException e) {
            logger.error("Failed to restore database backup", e);
            // Both failure kinds are logged and rethrown unchecked, and on this path the backup
            // file is not deleted.
            throw new IllegalStateException("Failed to restore database backup", e);
        } catch (DatabaseBackupManagerException e) {
            logger.error("Failed to restore database backup", e);
            throw new IllegalStateException("Failed to restore database backup", e);
        }
    }

    @Override
    public void rollback() {
        try {
            destinationStream.close();
        } catch (IOException e) {
            logger.error("Failed to close backup file stream");
        }
        // The file is deleted even if closing failed.
        deleteBackupFile();
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void deleteBackupFile() {
        FileUtils.deleteFileByName(backupFileName);
    }
}
