package net.quaritor.mobicontrol.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Null pattern implementation of {@code LogHandler}
 */
class NullLogHandler extends LogHandler {
    /**
     * Null-object handler that stands in where no real log output is wanted.
     */
    public NullLogHandler() {
    }

    @Override
    void configure(@NotNull Map<String, Object> configuration) {
        // OK, empty
    }

    /**
     * Reports ERROR as its level. Every handle method discards its message, so nothing is written
     * at any level.
     */
    @Override
    protected int getLevel() {
        return LogLevel.ERROR.getLevel();
    }

    @Override
    protected void handleDebug(Object message) {
        // OK, nothing to do in null log handler.
    }

    @Override
    protected void handleInfo(Object message) {
        // OK, nothing to do in null log handler.
    }

    @Override
    protected void handleWarning(Object message) {
        // OK, nothing to do in null log handler.
    }

    @Override
    protected void handleError(Object message, Throwable throwable) {
        // OK, nothing to do in null log handler.
    }

    @Override
    protected void handleFatal(Object message, Throwable throwable) {
        // OK, nothing to do in null log handler.
    }

}
