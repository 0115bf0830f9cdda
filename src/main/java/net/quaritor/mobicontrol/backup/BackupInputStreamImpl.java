/*
 * Serves a fresh database backup to a binder client in chunks. The constructor asks the backup
 * manager for a file name, writes the backup there, records its size and opens a buffered stream
 * on it. The client reads chunks until it has received the reported length, then calls close,
 * which closes the stream and deletes the file.
 */
package net.quaritor.mobicontrol.backup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DatabaseBackupManager;
import net.quaritor.mobicontrol.storage.DatabaseBackupManagerException;
import net.quaritor.mobicontrol.util.FileUtils;

public class BackupInputStreamImpl extends BackupInputStream.Stub {

    /**
     * 64 KiB per chunk, the same size BackupRestore uses on the client side.
     */
    private static final int CHUNK_SIZE = 64 * 1024;
    private final InputStream databaseInputStream;
    private final String backupFileName;
    private final long databaseSize;
    private final Logger logger;

    public BackupInputStreamImpl(final DatabaseBackupManager databaseBackupManager, final Logger logger) throws DatabaseBackupManagerException, FileNotFoundException {
        this.logger = logger;

        backupFileName = databaseBackupManager.getDatabaseBackupName();
        databaseBackupManager.backupDatabase(backupFileName);

        File dbFile = new File(backupFileName);
        // The size is taken once, after the backup is written, and getLength always returns this
        // value.
        databaseSize = dbFile.length();
        databaseInputStream = new BufferedInputStream(new FileInputStream(backupFileName), CHUNK_SIZE);
    }

    @Override
    public long getLength() {
        return this.databaseSize;
    }

    @Override
    public byte[] readChunk() {
        try {
            byte[] buffer = new byte[CHUNK_SIZE];
            int read = databaseInputStream.read(buffer);
            // A short read is copied into an exact-length array so the client receives only real
            // data; a 10,000-byte read gives a 10,000-byte chunk.
            if (read < buffer.length) {
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                return chunk;
            }
            return buffer;
        } catch (IOException e) {
            logger.error("Cannot read database file", e);
            // Null tells the caller that the read failed.
            return null;
        }
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void close() {
        try {
            databaseInputStream.close();
            // Deletion follows closing, so if close throws, the file is not deleted.
            FileUtils.deleteFileByName(backupFileName);
        } catch (IOException e) {
            logger.error("Cannot close database file", e);
        }
    }
}
