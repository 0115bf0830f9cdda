/*
 * Prefixes each line built by the base LogFormatter with a timestamp and a '|' separator.
 */
package net.quaritor.mobicontrol.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

class FileLogFormatter extends LogFormatter {

    public static final String DEFAULT_DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";

    private final DateFormat dateFormat;

    FileLogFormatter(@NotNull final DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public static LogFormatter newInstance() {
        return new FileLogFormatter(new SimpleDateFormat(FileLogFormatter.DEFAULT_DATE_FORMAT_NOW));
    }

    @Override
    public String format(final LogLevel level, final Object message, final Throwable throwable) {
        final StringBuilder builder = new StringBuilder();
        // The time is read when format runs; behind the asynchronous file handler that is when the
        // executor task runs, not when the message was logged.
        final String timestamp = dateFormat.format(new Date());

        builder.append(timestamp).append('|');
        builder.append(super.format(level, message, throwable));

        return builder.toString();
    }
}
