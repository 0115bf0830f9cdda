/*
 * Base class for synchronous tasks. Success with a null result is reported after executeInternal
 * returns, an exception from it propagates, and rollback reports success at once.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleTask<T, E extends Throwable> implements Task<T, E> {

  @Override
  public final void execute(@NotNull Callback<T> callback) throws E {
    executeInternal();
    callback.onSuccess(null);
  }

  @Override
  public final void rollback(@NotNull Callback<T> callback) {
    callback.onSuccess(null);
  }

  protected abstract void executeInternal() throws E;
}
