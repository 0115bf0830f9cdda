/*
 * A unit of pipeline work that reports its own outcome, and its rollback's outcome, through the
 * given callback.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public interface Task<T, E extends Throwable> {
  void execute(@NotNull final Callback<T> callback) throws E;

  void rollback(@NotNull final Callback<T> callback);
}
