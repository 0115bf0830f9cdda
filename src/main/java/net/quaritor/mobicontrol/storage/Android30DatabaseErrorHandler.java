/*
 * Handles SQLite corruption reports by deleting the damaged database files. A closed database is
 * first copied into the app log folder and then deleted. For an open one, the handler closes it
 * and deletes each file it lists as attached, or only its own path if that list could not be read.
 * Blank paths and in-memory database names are never copied or deleted.
 */
package net.quaritor.mobicontrol.storage;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;

public class Android30DatabaseErrorHandler implements DatabaseErrorHandler {

    private Logger logger;
    private Environment environment;

    @Inject
    public Android30DatabaseErrorHandler(Logger logger, Environment environment) {
        this.logger = logger;
        this.environment = environment;
    }

    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
        logError("Corruption reported by sqlite on database: " + sqLiteDatabase.getPath());

        // Only the closed case keeps a backup copy; the open case below deletes without copying.
        if (!sqLiteDatabase.isOpen()) {
            backupAndDeleteDatabaseFile(sqLiteDatabase.getPath());
        } else {
            List<Pair<String, String>> attachedDbs = null;
            try {
                // Get the list of attached databases
                attachedDbs = sqLiteDatabase.getAttachedDbs();
                sqLiteDatabase.close();
            } catch (SQLiteException e) {
                logger.warn("[Android30DatabaseErrorHandler][onCorruption] error preparing to remove corrupted DB", e);
            } finally {
                // attachedDbs stays null if getAttachedDbs threw, so the fallback deletes only the
                // main path; if close threw after the list was read, the listed files are still
                // deleted.
                if (attachedDbs != null) {
                    for (Pair<String, String> p : attachedDbs) {
                        deleteDatabaseFile(p.second);
                    }
                } else {
                    deleteDatabaseFile(sqLiteDatabase.getPath());
                }
            }
        }
    }

    private void logError(String message) {
        logger.error("[Android30DatabaseErrorHandler]" + message);
    }

    private void backupAndDeleteDatabaseFile(final String fullPathDbFileName) {
        backupDatabaseFile(fullPathDbFileName);
        deleteDatabaseFile(fullPathDbFileName);
    }

    private void backupDatabaseFile(final String fullPathDbFileName) {
        if (!isInvalidFile(fullPathDbFileName)) {
            final String appLogFolder = environment.getAppLogFolder();

            final File source = new File(fullPathDbFileName);
            final String fileName = source.getName();

            // The file name is appended straight to the folder string, so the folder is expected
            // to end with a separator, e.g. /logs/ plus settings gives /logs/settings; an existing
            // copy is never overwritten.
            final File dest = new File(appLogFolder + fileName);

            if (dest.exists()) {
                logger.error("Unable to backup corrupted database file, file exists");
            } else {
                try {
                    IOUtils.copyFile(source, dest);
                } catch (IOException e) {
                    logger.error("Unable to backup corrupted database file, IOException");
                }
            }
        }
    }

    private void deleteDatabaseFile(final String fileName) {
        if (!isInvalidFile(fileName)) {
            logger.error("deleting the database file: " + fileName);
            try {
                new File(fileName).delete();
            } catch (Exception e) {
                logger.warn("delete failed: " + e.getMessage());
            }
        }
    }

    private boolean isInvalidFile(final String fullFilePathName) {
        return fullFilePathName.equalsIgnoreCase(":memory:")
                || fullFilePathName.trim().length() == 0;
    }
}
