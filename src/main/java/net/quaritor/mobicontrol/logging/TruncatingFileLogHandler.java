/*
 * File log handler that keeps its log file within size bounds. Its writer is wrapped in a counting
 * writer. After an entry is written, the handler flushes and compares the count with the maximum.
 * Past the maximum, the file is closed, cut to the minimum size by FileUtils and reopened through
 * initialize. Info, warning, error and fatal entries trigger that check every time, while debug
 * entries trigger it only on every 101st debug call. configure can override both sizes and the
 * level.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import net.quaritor.mobicontrol.util.FileUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A log handler implementation that implements logging into main mobicontrol log
 * file. If the size of the file reaches predefined limit, the file content is
 * truncated to reduce operational disk space impact.
 */
class TruncatingFileLogHandler extends FileLogHandler {
    /**
     * These defaults apply until configure supplies Integer overrides; the count compared against
     * the maximum comes from CountingQuietWriter.
     */
    public static final int DEFAULT_MINIMUM_SIZE = 200000;
    public static final int DEFAULT_MAXIMUM_SIZE = 800000;
    public static final String TAG = TruncatingFileLogHandler.class.getName();
    public static final int FLUSH_FREQUENCY_FOR_LOW_PRIORITY = 100;
    private int minimumSize;
    private int maximumSize;
    private LogLevel logLevel;
    private int numberOfLowPriorityWritten;

    public TruncatingFileLogHandler(LogLevel level, String targetFilename, LogFormatter formatter) {
        super(level, targetFilename, formatter);
        this.logLevel = level;
        this.minimumSize = DEFAULT_MINIMUM_SIZE;
        this.maximumSize = DEFAULT_MAXIMUM_SIZE;
    }

    @Override
    void configure(@NotNull Map<String, Object> configuration) {
        // Only Integer values replace a size. An absent key or a value of another type, such as a
        // Long or a String, keeps the current size, so a partial map is accepted.
        final Object maxSize = configuration.get("max-size");
        if (maxSize instanceof Integer) {
            this.maximumSize = (Integer) maxSize;
        }
        final Object minSize = configuration.get("min-size");
        if (minSize instanceof Integer) {
            this.minimumSize = (Integer) minSize;
        }
        final Object logLevel = configuration.get("log-level");
        // The value must be a LogLevel instance; a level name or number is ignored.
        if (logLevel instanceof LogLevel) {
            this.setLevel((LogLevel) logLevel);
        }
    }

    private void setLevel(LogLevel level) {
        this.logLevel = level;
    }

    /**
     * This reads this class's own field, so a level set through configure is what getLevel
     * reports, not only the level passed to the superclass constructor.
     */
    @Override
    protected int getLevel() {
        return logLevel.getLevel();
    }

    @Override
    protected QuietWriter createWriter(String targetFilename) throws IOException {
        // doHandle casts getWriter() to CountingQuietWriter, so this wrapping must stay in place.
        final QuietWriter writer = super.createWriter(targetFilename);
        return new CountingQuietWriter(writer);
    }

    @Override
    protected void handleDebug(Object message) {
        super.handleDebug(message);
        // Only debug calls move this counter. The 101st debug call since the last reset makes it
        // 101 > 100, which resets it to 0 and runs the size check.
        if (++numberOfLowPriorityWritten > FLUSH_FREQUENCY_FOR_LOW_PRIORITY) {
            numberOfLowPriorityWritten = 0;
            doHandle();
        }
    }

    @Override
    protected void handleInfo(Object message) {
        super.handleInfo(message);
        doHandle();
    }

    @Override
    protected void handleWarning(Object message) {
        super.handleWarning(message);
        doHandle();
    }

    @Override
    protected void handleError(Object message, Throwable throwable) {
        super.handleError(message, throwable);
        doHandle();
    }

    @Override
    protected void handleFatal(Object message, Throwable throwable) {
        super.handleFatal(message, throwable);
        doHandle();
    }

    private void doHandle() {
        // Flushing first puts buffered text into the file before its size is judged and the file
        // is possibly cut.
        flush();
        final CountingQuietWriter countingQuietWriter = (CountingQuietWriter) getWriter();
        // With the defaults, once more than 800000 has been counted, the file is cut to 200000 and
        // reopened.
        if (countingQuietWriter.getWrittenCount() > maximumSize) {
            truncate();
        }
    }

    private void truncate() {
        try {
            // Flush then close releases the file before FileUtils rewrites it, and initialize must
            // come last to open a new writer on the shortened file.
            flush();
            close();
            FileUtils.truncateFile(getTargetFilename(), minimumSize);
            initialize();
        } catch (IOException e) {
            // The exception is not rethrown or attached to this log entry, so the logging caller
            // carries on.
            Log.e(TAG, "Log file " + getTargetFilename() + "truncation failed.");
        }
    }
}
