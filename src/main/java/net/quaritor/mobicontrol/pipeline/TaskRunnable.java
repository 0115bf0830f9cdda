/*
 * Runs a task's execute and turns anything it throws into onFailure on the task's callback.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

class TaskRunnable<T, E extends Throwable> implements Runnable {
  private final Task<T,E> task;
  private final Callback<T> callback;
  private final StackTraceElement[] stack;

  TaskRunnable(@NotNull final Task<T,E> task, @NotNull final Callback<T> callback) {
    this.task = task;
    this.callback = callback;
    // Taken on the thread that builds this object, which is the submitting thread, because the
    // pipeline creates it inside submit.
    this.stack = Thread.currentThread().getStackTrace();

  }

  @Override
  public void run() {
    try {
      task.execute(callback);
    } catch (Throwable e) {
      callback.onFailure(e);
    }

  }

  public StackTraceElement[] getStack() {
    // Returns a clone so that callers cannot change the stored trace.
    return stack.clone();
  }

  @Override
  public String toString() {
    return task.toString();
  }
}
