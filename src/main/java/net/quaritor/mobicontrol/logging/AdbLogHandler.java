/*
 * Writes log messages to the Android system log under one tag. LogHandler.log checks each message
 * against getLevel and calls the handle method for that level. That method formats the text and
 * passes it to the Log call of matching severity.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class AdbLogHandler extends LogHandler {
    private final LogFormatter formatter;

    private final String tag;

    private LogLevel level;

    public AdbLogHandler(final LogLevel level, final LogFormatter formatter, final String tag) {
        this.level = level;
        this.tag = tag;
        this.formatter = formatter;
    }

    @Override
    void configure(@NotNull final Map<String, Object> configuration) {
        // Only a LogLevel stored under this key changes the threshold; a missing key or a value of
        // another type keeps the current level.
        final Object logLevel = configuration.get(Defaults.LOG_CONFIG_LEVEL);

        if (logLevel instanceof LogLevel) {
            level = (LogLevel) logLevel;
        }
    }

    @Override
    protected int getLevel() {
        return level.getLevel();
    }

    @Override
    protected void handleDebug(final Object message) {
        Log.d(tag, formatter.format(LogLevel.DEBUG, message, null));
    }

    @Override
    protected void handleInfo(final Object message) {
        Log.i(tag, formatter.format(LogLevel.INFO, message, null));
    }

    @Override
    protected void handleWarning(final Object message) {
        Log.w(tag, formatter.format(LogLevel.WARNING, message, null));
    }

    @Override
    protected void handleError(final Object message, final Throwable throwable) {
        Log.e(tag, formatter.format(LogLevel.ERROR, message, throwable));
    }

    @Override
    protected void handleFatal(final Object message, final Throwable throwable) {
        // Unlike the other levels this skips the formatter and passes the raw message text and the
        // throwable straight to Log.wtf, so the message must be non-null.
        Log.wtf(tag, message.toString(), throwable);
    }
}
