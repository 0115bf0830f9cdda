/*
 * Runs a task's rollback. An Exception thrown by rollback is reported as a failure through the
 * same callback, while Errors propagate.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public class TaskRollbackRunnable implements Runnable {

  private final Task task;
  private final Callback<?> callback;

  public TaskRollbackRunnable(@NotNull final Task<?, ?> task, @NotNull Callback<?> callback) {
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      task.rollback(callback);
    } catch (Exception e) {
      callback.onFailure(e);
    }
  }
}
