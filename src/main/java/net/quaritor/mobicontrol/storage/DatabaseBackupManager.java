/*
 * Copies the app database to a backup file and copies it back on request, closing the database
 * helper around each copy and reopening it afterwards. Both public operations are synchronized on
 * the instance, so a backup and a restore through the same manager never overlap.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public class DatabaseBackupManager {
    private final Context context;
    private final DatabaseHelper databaseHelper;
    private final MessageBus messageBus;
    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public DatabaseBackupManager(
            final Context context,
            final DatabaseHelper databaseHelper,
            final MessageBus messageBus,
            final FileSystem fileSystem,
            final Logger logger) {
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.messageBus = messageBus;
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    /**
     * Builds the backup name by appending .bak to the helper's database path, e.g. settings
     * becomes settings.bak.
     */
    public String getDatabaseBackupName() {
        return databaseHelper.getDatabasePath() + ".bak";
    }

    public synchronized void backupDatabase(final String backupName) throws DatabaseBackupManagerException {
        try {
            backupDatabaseInternal(backupName);
        } catch (IOException ex) {
            throw new DatabaseBackupManagerException(ex);
        } finally {
            // Reopening in finally leaves the helper open whether the copy succeeded or threw; an
            // IOException is wrapped in DatabaseBackupManagerException.
            databaseHelper.open();
        }
    }

    private void backupDatabaseInternal(final String backupName) throws IOException {
        // The absolute path is resolved through the context before the helper is closed, because
        // the copy needs the real file location.
        final String sourceDatabase = context.getDatabasePath(databaseHelper.getDatabasePath()).getAbsolutePath();

        databaseHelper.close();

        logger.debug("Backing up database from %s to %s", sourceDatabase, backupName);
        fileSystem.copyFile(sourceDatabase, backupName);
    }

    public synchronized void restoreDatabase(final String backupName) throws DatabaseBackupManagerException {
        try {
            restoreDatabaseInternal(backupName);
        } catch (MessageBusException ex) {
            throw new DatabaseBackupManagerException(ex);
        } catch (IOException ex) {
            throw new DatabaseBackupManagerException(ex);
        } finally {
            databaseHelper.open();
        }
    }

    private void restoreDatabaseInternal(final String backupName) throws MessageBusException, IOException {
        final String destinationDatabase = context.getDatabasePath(databaseHelper.getDatabasePath()).getAbsolutePath();

        // The DISCONNECT command goes out on the message bus first. The helper is then opened and
        // closed, so no connection is left open while the backup is copied over the live file.
        messageBus.sendMessage(ServiceCommand.DISCONNECT.asMessage());
        databaseHelper.open();
        databaseHelper.close();

        logger.debug("Restoring database from %s to %s", backupName, destinationDatabase);
        fileSystem.copyFile(backupName, destinationDatabase);
    }
}
