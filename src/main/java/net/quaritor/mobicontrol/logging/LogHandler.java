/*
 * Base for log destinations. log compares a message's level number with the handler's threshold
 * and routes the message to the handle method for its level. Subclasses supply the threshold, the
 * configuration step and the output for each level.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

abstract class LogHandler {
    public void log(final LogLevel thatLevel, final Object message, final Throwable throwable) {
        // Equal values pass; a message is dropped only when its level number is below getLevel().
        if (thatLevel.getLevel() >= getLevel()) {
            // The debug, info and warning handlers take no throwable, so a throwable passed at
            // those levels is not forwarded.
            switch (thatLevel) {
                case DEBUG:
                    handleDebug(message);
                    break;
                case INFO:
                    handleInfo(message);
                    break;
                case WARNING:
                    handleWarning(message);
                    break;
                case ERROR:
                    handleError(message, throwable);
                    break;
                case FATAL:
                    handleFatal(message, throwable);
                    break;
            }
        }
    }

    abstract void configure(@NotNull final Map<String, Object> configuration);

    protected abstract int getLevel();

    protected abstract void handleDebug(Object message);

    protected abstract void handleError(Object message, Throwable throwable);

    protected abstract void handleFatal(Object message, Throwable throwable);

    protected abstract void handleInfo(Object message);

    protected abstract void handleWarning(Object message);
}
