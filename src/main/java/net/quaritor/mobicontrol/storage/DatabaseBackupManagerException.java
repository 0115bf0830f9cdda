package net.quaritor.mobicontrol.storage;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Backing up or restoring the database failed.
 */
public class DatabaseBackupManagerException extends MobiControlException {

    public DatabaseBackupManagerException(final Throwable cause) {
        super(cause);
    }
}
