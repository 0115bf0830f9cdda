/*
 * Wraps another LogHandler so that logging runs on an Executor instead of the caller's thread. log
 * only queues a task. The task runs the base LogHandler.log dispatch, whose level check and handle
 * calls are delegated to the wrapped handler, so both filtering and output happen on the executor.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class AsyncDecoratingLogHandler extends LogHandler {
    private final LogHandler logHandler;

    private final Executor executor;

    AsyncDecoratingLogHandler(@NotNull final LogHandler logHandler, @NotNull final Executor executor) {
        this.logHandler = logHandler;
        this.executor = executor;
    }

    @Override
    public void log(final LogLevel thatLevel, final Object message, final Throwable throwable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Calls the base dispatch, not the wrapped handler's log, so any override of log
                // in the wrapped handler is bypassed; every message is queued, even one that the
                // level check will then drop.
                AsyncDecoratingLogHandler.super.log(thatLevel, message, throwable);
            }
        });
    }

    @Override
    void configure(@NotNull final Map<String, Object> configuration) {
        logHandler.configure(configuration);
    }

    @Override
    protected int getLevel() {
        return logHandler.getLevel();
    }

    @Override
    protected void handleDebug(final Object message) {
        logHandler.handleDebug(message);
    }

    @Override
    protected void handleInfo(final Object message) {
        logHandler.handleInfo(message);
    }

    @Override
    protected void handleWarning(final Object message) {
        logHandler.handleWarning(message);
    }

    @Override
    protected void handleError(final Object message, final Throwable throwable) {
        logHandler.handleError(message, throwable);
    }

    @Override
    protected void handleFatal(final Object message, final Throwable throwable) {
        logHandler.handleFatal(message, throwable);
    }
}
