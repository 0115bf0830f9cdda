/*
 * Writes a text listing of every file under the parent of the given temp folder into file_list.txt
 * in that temp folder. create() walks the tree recursively and writes one line per file with its
 * path, size and modification time; folders themselves get no lines. An IOException is logged, and
 * whatever was written before it stays in the file. cleanup() deletes the listing, and
 * getFileNames() names it so the zipper can pick it up.
 */
package net.quaritor.mobicontrol.debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import net.quaritor.mobicontrol.debug.item.ReportItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * This class is responsible for gather info about the device files system.
 */
public class FileSystemInfoItem implements ReportItem {
    private static final String FILE_NAME = "file_list.txt";

    private final Logger logger;
    private final String tempFolder;


    public FileSystemInfoItem(final Logger logger, final String tempFolder) {
        this.logger = logger;
        this.tempFolder = tempFolder;
    }


    @Override
    public void create() {
        FileWriter fileWriter = null;
        try {
            // The folder and file name are joined as plain strings, so tempFolder must end with a
            // separator for this path to match the one cleanup() builds.
            fileWriter = new FileWriter(tempFolder + FILE_NAME);
            fileWriter.append(String.format("File list:%n"));
            fileWriter.append(String.format("Name | Size | Modyfied%n"));

            // Listing starts one level above the temp folder, so the listing also covers the temp
            // folder itself and its sibling folders.
            File rootFolder = new File(tempFolder).getParentFile();
            if (rootFolder.exists()) {
                getAllItemsInTheFolder(fileWriter, rootFolder);
            }

            fileWriter.flush();
        } catch (IOException e) {
            logger.error(String.format("[%s] Exception [%s]", "Debugreport", FILE_NAME), e);
        } finally {
            IOUtils.closeQuietly(fileWriter);
        }
    }

    private void getAllItemsInTheFolder(FileWriter fileWriter, File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles() returns null for unreadable folders
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Entries that the listing returned but that no longer exist are skipped.
            if (!f.exists()) {
                continue;
            }

            if (f.isDirectory()) {
                getAllItemsInTheFolder(fileWriter, f);
            } else {
                // Example line: "/data/x/a.db | 2048 | " followed by the Date.toString() of its
                // modification time.
                String txt = String.format("%s | %s | %s%n"
                        , f.getAbsolutePath()
                        , f.length()
                        , new Date(f.lastModified()).toString());

                fileWriter.write(txt);
            }
        }

    }

    @Override
    public void cleanup() {
        File file = new File(tempFolder, FILE_NAME);
        file.delete();
    }

    @Override
    public String[] getFileNames() {
        return new String[]{FILE_NAME};
    }
}
