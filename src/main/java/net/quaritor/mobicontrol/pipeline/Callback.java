/*
 * Reports how an asynchronous step ended: a possibly null result, or an error.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.Nullable;

public interface Callback<T> {
  void onSuccess(@Nullable T context);

  void onFailure(Throwable err);
}
