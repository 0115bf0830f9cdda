/*
 * Immutable settings for device logging. They give which of the console and file logs to enable
 * and the raw level number sent to LogManager for each. For file logging they also hold the
 * schedule text and the path used to copy the log.
 */
package net.quaritor.mobicontrol.logging;

public class MdmLogSettings {
    private final boolean consoleLogEnabled;

    private final boolean fileLogEnabled;

    private final int consoleLogLevel;

    private final int fileLogLevel;

    /**
     * Parsed by IntervalSchedule.fromString; a null or empty value here, as with an empty
     * destinationFile, means no copy schedule is added.
     */
    private final String fileCopySchedule;

    private final String destinationFile;

    public MdmLogSettings(final boolean consoleLogEnabled, final boolean fileLogEnabled, final int consoleLogLevel, final int fileLogLevel,
                          final String fileCopySchedule, final String destinationFile) {
        this.consoleLogEnabled = consoleLogEnabled;
        this.fileLogEnabled = fileLogEnabled;
        this.consoleLogLevel = consoleLogLevel;
        this.fileLogLevel = fileLogLevel;
        this.fileCopySchedule = fileCopySchedule;
        this.destinationFile = destinationFile;
    }

    public boolean isConsoleLogEnabled() {
        return consoleLogEnabled;
    }

    public boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    public int getConsoleLogLevel() {
        return consoleLogLevel;
    }

    public int getFileLogLevel() {
        return fileLogLevel;
    }

    public String getFileCopySchedule() {
        return fileCopySchedule;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    @Override
    public String toString() {
        // Used in the debug message written when the settings are applied.
        return "MdmLogSettings{" +
                "consoleLogEnabled=" + consoleLogEnabled +
                ", fileLogEnabled=" + fileLogEnabled +
                ", consoleLogLevel=" + consoleLogLevel +
                ", fileLogLevel=" + fileLogLevel +
                ", fileCopySchedule='" + fileCopySchedule + '\'' +
                ", destinationFile='" + destinationFile + '\'' +
                '}';
    }
}
