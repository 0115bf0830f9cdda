/*
 * Guice module that builds the one Logger bound for the app. The Logger has two handlers: the
 * Android system log and a file in the app's private logs directory. Both start at DEBUG when the
 * advanced settings ask for debug by default, and at ERROR otherwise.
 */
package net.quaritor.mobicontrol.logging;

import android.content.Context;
import android.util.Log;

import com.google.inject.AbstractModule;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.advsettings.AdvancedSettingsStorage;

import org.jetbrains.annotations.NotNull;

public class LoggingModule extends AbstractModule {
    private final Context context;

    private final String logFilename;

    private final String tag;

    public LoggingModule(@NotNull final Context context, @NotNull final String logFilename, @NotNull final String tag) {
        this.context = context;
        this.logFilename = logFilename;
        this.tag = tag;
    }

    @Override
    protected void configure() {
        final List<LogHandler> handlers = new LinkedList<>();
        final LogLevel level;

        if (AdvancedSettingsStorage.isDebugByDefault(context)) {
            level = LogLevel.DEBUG;
        } else {
            level = LogLevel.ERROR;
        }

        // The order of handlers here is the order in which Logger dispatches to them.
        handlers.add(createAdbLogHandler(level));
        handlers.add(createFileLogHandler(level));

        bind(Logger.class).toInstance(new Logger(handlers));
    }

    private LogHandler createAdbLogHandler(final LogLevel level) {
        return new AdbLogHandler(level, new LogFormatter(), tag);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private LogHandler createFileLogHandler(final LogLevel logLevel) {
        LogHandler handler;

        try {
            File logFolder = new File(context.getDir("logs", 0).toString());

            if (!logFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                logFolder.mkdirs();
            }

            final File logFile = new File(logFolder, logFilename);
            final TruncatingFileLogHandler fileLogHandler = new TruncatingFileLogHandler(logLevel, logFile.getPath(), FileLogFormatter.newInstance());

            // Opens the file; an IOException from it falls to the catch below.
            fileLogHandler.initialize();

            // A single-thread executor runs file writes one at a time, in the order they were
            // queued, off the caller's thread.
            handler = new AsyncDecoratingLogHandler(fileLogHandler, Executors.newSingleThreadExecutor());
        } catch (final IOException e) {
            Log.e(tag, String.format("[%s][createFileLogHandler] - failed to create file logger!", LoggingModule.class.getSimpleName()), e);

            // Keeps the handler count at two when the file cannot be opened, after reporting the
            // failure straight to the system log, since the Logger is not built yet.
            handler = new NullLogHandler();
        }

        return handler;
    }
}
