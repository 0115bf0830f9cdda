/*
 * Watchdog for the running pipeline task: registering a task schedules a warning for 120 seconds
 * later, and unregistering cancels that warning.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.logging.Logger;

public class TaskMonitor {
  private TaskRunnable currentTask;

  private ScheduledFuture future;
  private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
  private final Logger logger;

  @Inject
  public TaskMonitor(Logger logger) {
    this.logger = logger;
  }

  public void registerTask(final TaskRunnable taskRunnable) {
    this.currentTask = taskRunnable;
    // If the timer fires, the log shows the task's name and the stack captured where its
    // TaskRunnable was created, which is the submitter's call path.
    this.future = executor.schedule(new Runnable() {
      @Override
      public void run() {
        logger.warn("[TaskMonitor] - task %s is on pipeline for more then 30 secs", currentTask);
        StackTraceElement[] stack = taskRunnable.getStack();
        for (StackTraceElement s : stack) {
          logger.warn("[TaskMonitor] - %s",s );
        }
      }
    }, 120, TimeUnit.SECONDS);
  }

  public void unregisterTask() {
    // Cancels with interruption allowed. Only the most recently scheduled warning is affected,
    // because future holds just one.
    this.future.cancel(true);
  }

}
