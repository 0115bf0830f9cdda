/*
 * Copies the app's data, log, shared-preference and database files into the report folder and
 * remembers which copies succeeded. create() copies only the direct entries of each source folder,
 * without going into subfolders, and puts everything into one flat destination. A source folder
 * that does not exist is skipped, and a failed copy is logged. getFileNames() and cleanup() both
 * work from the list of successful copies, so the zipper and the cleanup see exactly the files
 * that were written.
 */
package net.quaritor.mobicontrol.debug.item;

import android.content.Context;
import android.os.FileUtils;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This class collect debug information from several places where they can be.
 */
public class DataInfoItem implements ReportItem {
    private final Logger logger;
    private final String reportsFolder;
    /**
     * Destination names of successful copies; a name copied from two folders appears twice, and
     * the later copy has overwritten the earlier file.
     */
    private final List<String> fileNames = new ArrayList<String>();
    private final Context context;
    private final String databaseName;
    private final Environment environment;

    @Inject
    public DataInfoItem(final Logger logger, String reportFolder,
                        final Context context,
                        final  String databaseName,
                        final Environment environment) {
        this.logger = logger;
        this.reportsFolder = reportFolder;
        this.context = context;
        this.databaseName = databaseName;
        this.environment = environment;
    }


    @Override
    public void create() {
        final File destFolder = new File(reportsFolder);

        copyFolder(new File(environment.getAppDataKioskFolder()), destFolder);
        copyFolder(new File(environment.getAppDataSharedFolder()), destFolder);
        copyFolder(new File(environment.getAppLogFolder()), destFolder);
        copyFolder(new File(environment.getAppDataFolder()), destFolder);
        copyFolder(new File(environment.getKnoxLogFolder()), destFolder);

        // The "prefs" file only serves to find the shared-preferences directory, whose whole
        // contents are then copied.
        final File sharePrefsFolder = new File(context.getSharedPrefsFile("prefs").getParent());
        copyFolder(sharePrefsFolder, destFolder);

        File databaseFile = context.getDatabasePath(databaseName);
        // The database goes in under its plain name, next to the copied folder contents; it is
        // listed only if the copy returns true.
        File destFile = new File(destFolder, databaseName);
        boolean result = FileUtils.copyFile(databaseFile, destFile);
        if (result) {
            fileNames.add(databaseName);
        }
    }

    private void copyFolder(final File srcFolder, final File destFolder) {
        if (!srcFolder.exists()) {
            return;
        }
        File[] files = srcFolder.listFiles();
        // A null listing (unreadable folder) is treated as empty, so nothing is copied from it.
        if (files == null) {
            files = new File[]{};
        }
        for (final File file : files) {
            final File destFile = new File(destFolder, file.getName());
            boolean result = FileUtils.copyFile(file, destFile);
            if (result) {
                fileNames.add(destFile.getName());
            } else {
                logger.error("[Debugreport][DataInfoItem]Unable to copy file %s", destFile.getPath());
            }
        }
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void cleanup() {
        // Deletes only the copies that were recorded, never the source files.
        for (final String it : fileNames) {
            File file = new File(reportsFolder, it);
            file.delete();
        }
    }

    @Override
    public String[] getFileNames() {
        String[] arr = new String[fileNames.size()];
        fileNames.toArray(arr);
        return arr;
    }
}
