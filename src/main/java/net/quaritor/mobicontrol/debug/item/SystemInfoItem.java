/*
 * Writes a debug-report text file listing the system snapshot and the environment's virtual folder
 * mapping, then copies the platform's ANR traces file beside it when one exists. create produces
 * both files, getFileNames reports the two names, and cleanup deletes them from the same folder. A
 * failure while writing the first file is logged and does not stop the traces copy.
 */
package net.quaritor.mobicontrol.debug.item;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SystemInfoItem implements ReportItem {

    public static final String DMP_SYSTEM_INFO = "system_info.txt";
    public static final String DMP_TRACES = "sys_traces.txt";

    /**
     * Shared by cleanup and getFileNames, so both cover the same two files.
     */
    private static final String[] FILE_NAMES = new String[]{DMP_SYSTEM_INFO, DMP_TRACES};

    private final Logger logger;
    private final String reportsFolder;
    private final Environment environment;
    private final Snapshot snapshot;

    public SystemInfoItem(Logger logger, Environment environment, String reportsFolder, Snapshot snapshot) {
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(environment, "environment parameter can't be null.");
        Assert.hasLength(reportsFolder, "reportsFolder parameter can't be null or empty.");

        this.logger = logger;
        this.reportsFolder = reportsFolder;
        this.environment = environment;
        this.snapshot = snapshot;
    }

    @Override
    public void create() {
        FileWriter sysTracesFile = null;
        try {
            // The path here is joined by plain concatenation, so reportsFolder needs a trailing
            // separator, while addAnrTracesFile and cleanup build paths with File(parent, child).
            sysTracesFile = new FileWriter(reportsFolder + DMP_SYSTEM_INFO);
            sysTracesFile.append(String.format("System snapshot: %s %n%n", DateTimeUtils.formatCurrentDateAndTime()));
            sysTracesFile.append(String.format("%n[Snapshot]%n"));

            KeyValueString sysSnapshot = snapshot.getSystemSnapshot();
            List<String> items = new ArrayList<String>();
            for (Map.Entry<String, Object> curr : sysSnapshot.getHashtable().entrySet()) {
                items.add(curr.getKey() + "=" + curr.getValue());
            }
            // Each entry is rendered as "key=value" and the strings are sorted, which gives a
            // stable alphabetical order whatever the hashtable's iteration order. The folder
            // mapping below is written unsorted.
            Collections.sort(items);
            for (String item : items) {
                sysTracesFile.append(item).append(String.format("%n"));
            }
            sysTracesFile.append(String.format("%n[Virtual folders]%n"));
            for (Map.Entry<String, String> entry : environment.getMapping().entrySet()) {
                sysTracesFile.append(String.format("%s:%s%n", entry.getKey(), entry.getValue()));
            }
            sysTracesFile.flush();
        } catch (IOException e) {
            // The %S conversion prints the file name upper-cased.
            logger.error(String.format("[Debugreport]Exception in debug[%S]", DMP_SYSTEM_INFO), e);
        } finally {
            // Runs on success and on failure; the writer is still null if the FileWriter
            // constructor threw.
            IOUtils.closeQuietly(sysTracesFile);
        }
        try {
            addAnrTracesFile();
        } catch (IOException e) {
            logger.error("[Debugreport]Exception getting sys_traces.txt", e);
        }

    }

    /**
     * Copies the traces.txt file left by application not responding errors into the reports folder.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_HARDCODED_ABSOLUTE_FILENAME")
    private void addAnrTracesFile() throws IOException {
        File destinationFile = new File(reportsFolder, DMP_TRACES);
        File sourceFile = new File("/data/anr/traces.txt");

        // A missing source is not an error: no traces file is written. A copy failure propagates
        // to create, which logs it.
        if (sourceFile.exists()) {
            IOUtils.copyFile(sourceFile, destinationFile);
        }
    }

    @Override
    public void cleanup() {
        for (String file : FILE_NAMES) {
            // The boolean result of delete is ignored, so files that were never created are
            // skipped without notice.
            new File(reportsFolder, file).delete();
        }
    }

    @Override
    public String[] getFileNames() {
        // Returns a copy so callers can't change the shared static array.
        return Arrays.copyOf(FILE_NAMES, FILE_NAMES.length);
    }
}
