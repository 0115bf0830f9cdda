/*
 * Wraps another pipeline Task so that it runs only while AdminContext reports admin rights.
 * Otherwise it reports a failure through the callback instead of throwing. Rollback passes
 * straight through without the admin check, and toString shows only the wrapped task.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.pipeline.Callback;
import net.quaritor.mobicontrol.pipeline.Task;

import org.jetbrains.annotations.NotNull;

/**
 * A task decorator that executes the wrapped task depending on admin privileges of the application.
 * <p/>
 * If application has admin privileges the wrapped {@code task} will be executed.
 * Otherwise this task will cause the failure.
 *
 * @param <T> the type of parameter for the success callback.
 * @param <E> the exception will by thrown in the case of a failure.
 */
public class AdminTask<T, E extends Throwable> implements Task<T, E> {

    private final Task<T, E> task;
    private final AdminContext adminContext;

    /**
     * Creates the instance of {@link AdminTask}.
     *
     * @param task     task to be executed when admin is active
     * @param adminContext Instance of {@link AdminContext}. Allow to determine current admin status for application.
     */
    public AdminTask(@NotNull final Task<T, E> task, @NotNull final AdminContext adminContext) {
        super();
        this.task = task;
        this.adminContext = adminContext;
    }

    /**
     * @see Task for the details.
     */
    @Override
    public void execute(@NotNull final Callback<T> callback) throws E {
        // The status is read at execute time, not at construction, so a task built while admin was
        // active still fails if admin is lost before it runs.
        if (this.adminContext.isAdminActive()) {
            this.task.execute(callback);
        } else {
            // The failure goes to the callback rather than being thrown, so a caller that catches
            // E never sees this case.
            callback.onFailure(new MobiControlException("Trying to execute AdminTask with disabled admin"));
        }
    }

    @Override
    public void rollback(@NotNull final Callback<T> callback) {
        // Not gated: the wrapped task's rollback runs even with admin disabled.
        this.task.rollback(callback);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdminTask{");
        sb.append("task=").append(task);
        sb.append('}');
        return sb.toString();
    }
}
