package net.quaritor.mobicontrol.logging;

import android.util.Log;

import org.jetbrains.annotations.Nullable;

/**
 * Formats an entry as "LEVEL|thread|message", followed by the throwable's stack trace.
 */
public class LogFormatter {

    public String format(final LogLevel level, final Object message, @Nullable final Throwable throwable) {
        final StringBuilder builder = new StringBuilder();
        builder.append(level).append('|').append(Thread.currentThread().getName()).append('|').append(message);
        if (throwable != null) {
            builder.append('\n').append(Log.getStackTraceString(throwable));
        }
        return builder.toString();
    }
}
