/*
 * Writes report item files into a single zip archive. create() opens the output file and
 * addItems() or addItem() add each item's named files from one folder as flat entries. close()
 * must be called last, because the archive is only complete once the zip stream is closed. A
 * missing file is logged and skipped, and an IOException on one item is logged without stopping
 * the other items.
 */
package net.quaritor.mobicontrol.debug;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quaritor.mobicontrol.debug.item.ReportItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * This class is responsible for putting ReportItems into the Zip archive.
 */
class ReportItemZipper implements Closeable {
    private final ZipOutputStream zip;
    private final Logger logger;
    /**
     * Set by close(); further adds are refused and only logged.
     */
    private boolean closed;

    private ReportItemZipper(final OutputStream os, final Logger logger) {
        closed = false;
        zip = new ZipOutputStream(os);
        this.logger = logger;
    }

    public static ReportItemZipper create(final String zipFile, final Logger logger) throws FileNotFoundException {
        OutputStream os = new FileOutputStream(zipFile);
        return new ReportItemZipper(os, logger);
    }

    /**
     * Put all files that has been represented by given ReportItem into the Zip archive.
     *
     * @param itemLocationPath - path to the folder with this item files.
     * @param item - report item that represents several files.
     */
    public void addItem(final String itemLocationPath, ReportItem item) throws IOException {
        // After close() the item is ignored and nothing is thrown.
        if (closed) {
            logger.error("[Debugreport] Zip Output Stream has been closed.");
        } else {
            for (final String fileName : item.getFileNames()) {
                putFile(itemLocationPath, fileName);
            }
        }
    }

    /**
     * Add a set of report items into the archive.
     *
     * @param itemsLocationPath - path to the folder with item files.
     * @param items - an array of items that should bet add to the zip archive.
     */
    public void addItems(final String itemsLocationPath, final ReportItem[] items) {
        // An IOException ends only the current item; any files of that item not yet written are
        // left out, and the loop goes on to the next item.
        for (final ReportItem item : items) {
            try {
                addItem(itemsLocationPath, item);
            } catch (IOException e) {
                logger.error(String.format("[Debugreport] item %s cannot be collected", item.toString()), e);
            }
        }
    }

    private void putFile(final String itemLocationPath, final String fileName) throws IOException {
        final String fullFileName = itemLocationPath + fileName;
        logger.debug("[Debugreport] Compressing file [%s]", fullFileName);
        final File file = new File(fullFileName);
        if (file.exists()) {
            // The entry takes only the bare file name, so the archive is flat. A second file with
            // the same name makes putNextEntry throw ZipException, an IOException that addItems()
            // logs.
            final ZipEntry entry = new ZipEntry(file.getName());
            zip.putNextEntry(entry);
            FileInputStream fileInputStream = new FileInputStream(file);
            IOUtils.copyStream(fileInputStream, zip);
            zip.closeEntry();
            fileInputStream.close();
        } else {
            logger.error("[DebugReport] Compressing failed. File [%s] doesn't exist", fullFileName);
        }
    }

    /**
     * Closes zip archive in order to put all file into the resulted file.
     */
    @Override
    public void close() throws IOException {
        // The flag is set before closing, so later adds are refused even if closing fails.
        closed = true;
        IOUtils.closeQuietly(zip);
    }
}
