/*
 * These static helpers build Callback wrappers: one drops every completion after the first, and
 * the other ignores both outcomes.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public final class Callbacks {

  private Callbacks() { }

  /**
   * The flag is set before forwarding, so any call that finds it already set is dropped. For
   * example, a task that reports success and then throws does not also start failure handling.
   */
  public static <T> Callback<T> callbackOnce(@NotNull final Callback<T> callback) {
    return new Callback<T>() {
      private volatile boolean completedFlag;

      @Override
      public void onSuccess(T result) {
        if (!completedFlag) {
          completedFlag = true;
          callback.onSuccess(result);
        }
      }

      @Override
      public void onFailure(Throwable err) {
        if (!completedFlag) {
          completedFlag = true;
          callback.onFailure(err);
        }
      }
    };
  }

  /**
   * This is for callers that do not care about the outcome, as the one-argument submit does.
   */
  public static <T> Callback<T> noop() {
    return new Callback<T>() {
      @Override
      public void onSuccess(T result) {
        //noop
      }

      @Override
      public void onFailure(Throwable err) {
        //noop
      }
    };
  }
}
