/*
 * Runs submitted tasks one at a time: a task starts only after the previous one has reported
 * success or finished its rollback. On success, the client's onSuccess is scheduled. On failure,
 * the task's rollback is scheduled, and only when that rollback reports back are the client's
 * onFailure and the exception handlers scheduled. Every step goes through the injected executor,
 * wrapped so that escaping errors reach the handlers, and the TaskMonitor watches whichever task
 * is running.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ExecutionPipeline {

  /**
   * The head is the running task, and it stays queued until its completion is handled, so isEmpty
   * means the pipeline is idle. A task that never calls its callback blocks every later task.
   */
  private final Queue<TaskRunnable<?, ?>> pendingTasks = new LinkedList<>();
  private final ExecutorService tasksExecutor;
  private final TaskMonitor taskMonitor;
  private final ExceptionHandlers exceptionHandlers;

  @Inject
  public ExecutionPipeline(@Pipeline @NotNull ExecutorService tasksExecutor,
      @NotNull Set<ExceptionHandler> handlers,
      @NotNull TaskMonitor taskMonitor,
      @NotNull Logger logger) {
    this.tasksExecutor = tasksExecutor;
    this.taskMonitor = taskMonitor;
    this.exceptionHandlers = new ExceptionHandlers(new LinkedList<>(handlers), logger);
  }

  public <T, E extends Throwable> void submit(@NotNull final Task<T, E> task) {
    submit(task, Callbacks.<T>noop());
  }

  /**
   * Synchronized with the completion methods because tasks may report back from any thread.
   * Example: submit A, then submit B while A runs. A starts at once, B is only queued, and A's
   * success starts B.
   */
  public synchronized <T, E extends Throwable> void submit(@NotNull final Task<T, E> task,
                                                           @NotNull Callback<T> clientCallback) {
    final TaskRunnable<T, E> taskRunnable = createTaskRunnable(task, clientCallback);
    if (pendingTasks.isEmpty()) {
      pendingTasks.add(taskRunnable);
      taskMonitor.registerTask(taskRunnable);
      runOnPipeline(taskRunnable);
    } else {
      pendingTasks.add(taskRunnable);
    }
  }

  private <T, E extends Throwable> TaskRunnable<T, E> createTaskRunnable(final Task<T, E> task,
                                                                          final Callback<T> clientCallback) {
    // Wrapped with callbackOnce so that a task which reports success and then throws takes just
    // one completion path and advances the queue once.
    return new TaskRunnable<>(task, Callbacks.callbackOnce(new Callback<T>() {
      @Override
      public void onSuccess(T result) {
        innerOnSuccess(result, clientCallback);
      }

      @Override
      public void onFailure(Throwable err) {
        innerOnFailure(task, clientCallback, err);
      }
    }));
  }

  private synchronized <T> void innerOnSuccess(T result, Callback<T> clientCallback) {
    // The client's onSuccess is scheduled before the next task, so on a single-thread executor the
    // client hears of success before that task runs.
    runOnPipeline(new InnerSuccessRunnable<>(result, clientCallback));
    taskMonitor.unregisterTask();
    runNextTaskIfAny();
  }

  private synchronized void innerOnFailure(Task<?, ?> task, Callback<?> clientCallback, Throwable e) {
     // The queue does not move yet. RollbackCallback resumes it through innerOnRollback once the
     // rollback reports, whichever way it ends.
     runOnPipeline(new TaskRollbackRunnable(task, Callbacks.callbackOnce(new RollbackCallback(clientCallback, e))));
  }

  private synchronized void innerOnRollback(Callback<?> clientCallback, Throwable e) {
    runOnPipeline(new InnerRollbackRunnable(clientCallback, e));
    taskMonitor.unregisterTask();
    runNextTaskIfAny();
  }

  private void runNextTaskIfAny() {
    // Callers hold the pipeline's lock. poll drops the finished head, and peek leaves the newly
    // started task in place as the new head.
    pendingTasks.poll();
    TaskRunnable taskRunnable = pendingTasks.peek();
    if (taskRunnable != null) {
      taskMonitor.registerTask(taskRunnable);
      runOnPipeline(taskRunnable);
    }
  }

  private void runOnPipeline(Runnable runnable) {
    tasksExecutor.execute(new RunnableExceptionAware(runnable));
  }

  /**
   * Any Throwable from a scheduled step, such as a client callback that throws, goes to the
   * exception handlers instead of escaping into the executor.
   */
  private class RunnableExceptionAware implements Runnable {
    private final Runnable runnable;

    public RunnableExceptionAware(Runnable runnable) {
      this.runnable = runnable;
    }

    @Override
    public void run() {
      try {
        runnable.run();
      } catch (Throwable e) {
        exceptionHandlers.handle(e);
      }
    }
  }

  private class InnerSuccessRunnable<T> implements Runnable {
    private final T clientContext;
    private final Callback<T> clientCallback;

    public InnerSuccessRunnable(T clientContext, Callback<T> clientCallback) {
      this.clientContext = clientContext;
      this.clientCallback = clientCallback;
    }

    @Override
    public void run() {
      clientCallback.onSuccess(clientContext);
    }
  }

  private class InnerRollbackRunnable implements Runnable {

    private final Callback<?> clientCallback;
    private final Throwable failure;

    public InnerRollbackRunnable(Callback<?> clientCallback, Throwable failure) {
      this.clientCallback = clientCallback;
      this.failure = failure;
    }

    @Override
    public void run() {
      // If the client's onFailure throws, the handler call below is skipped, and the wrapper
      // passes that new exception to the handlers instead of the original failure.
      clientCallback.onFailure(failure);
      exceptionHandlers.handle(failure);
    }
  }

  /**
   * Completion callback for a rollback. Both outcomes reach innerOnRollback, so the queue advances
   * even when the rollback itself fails.
   */
  private class RollbackCallback implements Callback<Void> {
    private final Callback<?> clientCallback;
    private final Throwable failure;

    public RollbackCallback(Callback<?> clientCallback, Throwable failure) {
      this.clientCallback = clientCallback;
      this.failure = failure;
    }

    @Override
    public void onSuccess(Void context) {
      innerOnRollback(clientCallback, failure);
    }

    @Override
    public void onFailure(Throwable e) {
      // This passes the parameter, not the field, so a failed rollback reports its own error, not
      // the task's original one.
      innerOnRollback(clientCallback, e);
    }
  }
}
