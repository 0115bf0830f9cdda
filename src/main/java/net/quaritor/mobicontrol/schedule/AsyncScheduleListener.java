package net.quaritor.mobicontrol.schedule;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Wrapper around {@link ScheduleListener} to run any callback on passing executor.
 */
class AsyncScheduleListener implements ScheduleListener {
    private final Executor executor;
    private final ScheduleListener listener;

    /**
     * Creates new instance of {@link AsyncScheduleListener}
     * @param executor - executor to run asynchronous callback
     * @param listener - schedule listener to callback
     */
    public AsyncScheduleListener(@NotNull final Executor executor,
                                 @NotNull final ScheduleListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onSchedule() {
        // Returns once the callback is handed to the executor. The wrapped listener runs later, on
        // a thread the executor picks, so the caller never waits for it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSchedule();
            }
        });
    }

    @Override
    public void onRemove() {
        // Same hand-off as onSchedule, so the removal callback may run after the scheduler has
        // already dropped this schedule from its maps.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRemove();
            }
        });
    }
}
