/*
 * Sends each log call to a fixed list of handlers, in list order. Every public method goes through
 * the synchronized log, so calls on one Logger are serialized and each handler sees messages in
 * the same order; configure takes the same lock. The format-string overloads wrap their arguments
 * in LazyFormat, so the text is built only if a handler renders it.
 */
package net.quaritor.mobicontrol.logging;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MobiControl logger.
 */
public class Logger {
    private final List<LogHandler> handlers;

    public Logger(@NotNull final List<LogHandler> handlers) {
        // The list is kept as passed, not copied.
        this.handlers = handlers;
    }

    public void debug(final Object message) {
        log(LogLevel.DEBUG, message, null);
    }

    public void debug(final String format, final Object... params) {
        log(LogLevel.DEBUG, new LazyFormat(format, params), null);
    }

    public void info(final Object message) {
        log(LogLevel.INFO, message, null);
    }

    public void info(final String format, final Object... params) {
        log(LogLevel.INFO, new LazyFormat(format, params), null);
    }

    public void warn(final Object message) {
        warn(message, null);
    }

    /**
     * A String message with a Throwable binds here rather than to warn(String, Object...), because
     * Java tries fixed-arity overloads before varargs ones; error(Object, Throwable) resolves the
     * same way.
     */
    public void warn(final Object message, final Throwable throwable) {
        log(LogLevel.WARNING, message, throwable);
    }

    public void warn(final String format, final Object... params) {
        log(LogLevel.WARNING, new LazyFormat(format, params), null);
    }

    public void error(final String format, final Object... params) {
        log(LogLevel.ERROR, new LazyFormat(format, params), null);
    }

    public void error(final Throwable throwable, final String format, final Object... params) {
        log(LogLevel.ERROR, new LazyFormat(format, params), throwable);
    }

    public void error(final Object message, final Throwable throwable) {
        log(LogLevel.ERROR, message, throwable);
    }

    public void fatal(final Object message) {
        log(LogLevel.FATAL, message, null);
    }

    public synchronized void configure(@NotNull final Map<String, Object> configuration) {
        for (LogHandler handler : handlers) {
            handler.configure(configuration);
        }
    }

    private synchronized void log(final LogLevel level, final Object message, @Nullable final Throwable throwable) {
        for (LogHandler handler : handlers) {
            handler.log(level, message, throwable);
        }
    }
}
