/*
 * Base for handlers that append formatted log lines to a file through a QuietWriter. initialize
 * must run before any message is handled, because it opens the writer that every handle method
 * checks and uses; close and flush need it too. Debug and info lines stay in the buffer, while
 * warning, error and fatal lines are flushed at once. The level threshold and configure are left
 * to subclasses.
 */
package net.quaritor.mobicontrol.logging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

abstract class FileLogHandler extends LogHandler {

    public static final String WRITER_INSTANCE_CAN_T_BE_NULL = "writer instance can't be null";

    private final LogFormatter formatter;

    private final String targetFilename;

    private QuietWriter writer;

    protected FileLogHandler(@NotNull final LogLevel level, @NotNull final String targetFilename,
                             @NotNull final LogFormatter formatter) {
        this.formatter = formatter;
        this.targetFilename = targetFilename;
    }

    void initialize() throws IOException {
        writer = createWriter(targetFilename);
    }

    protected void close() {
        writer.close();
    }

    protected void flush() {
        writer.flush();
    }

    protected String getTargetFilename() {
        return targetFilename;
    }

    protected QuietWriter getWriter() {
        return writer;
    }

    protected QuietWriter createWriter(final String targetFilename) throws IOException {
        // The true argument opens the file in append mode, so earlier log content is kept;
        // subclasses may override this to supply another writer.
        final Writer targetWriter = new BufferedWriter(new FileWriter(targetFilename, true));

        return new QuietWriter(targetWriter);
    }

    @Override
    protected void handleDebug(final Object message) {
        // Fails the state check if initialize has not run or did not complete.
        Assert.state(writer != null, WRITER_INSTANCE_CAN_T_BE_NULL);

        write(formatter.format(LogLevel.DEBUG, message, null));
    }

    @Override
    protected void handleInfo(final Object message) {
        Assert.state(writer != null, WRITER_INSTANCE_CAN_T_BE_NULL);

        write(formatter.format(LogLevel.INFO, message, null));
    }

    @Override
    protected void handleWarning(final Object message) {
        Assert.state(writer != null, WRITER_INSTANCE_CAN_T_BE_NULL);

        write(formatter.format(LogLevel.WARNING, message, null));

        flush();
    }

    @Override
    protected void handleError(final Object message, final Throwable throwable) {
        Assert.state(writer != null, WRITER_INSTANCE_CAN_T_BE_NULL);

        write(formatter.format(LogLevel.ERROR, message, throwable));

        flush();
    }

    @Override
    protected void handleFatal(final Object message, final Throwable throwable) {
        Assert.state(writer != null, WRITER_INSTANCE_CAN_T_BE_NULL);

        write(formatter.format(LogLevel.FATAL, message, throwable));

        flush();
    }

    /**
     * Synchronized on the handler so lines from concurrent callers do not interleave in the
     * writer.
     */
    private synchronized void write(final String line) {
        writer.write(line.toCharArray(), 0, line.length());
    }
}
