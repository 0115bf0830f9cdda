/*
 * Fans one error out to a fixed list of handlers, calling them in list order.
 */
package net.quaritor.mobicontrol.pipeline;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ExceptionHandlers {

  private final List<ExceptionHandler> exceptionHandlers;
  private final Logger logger;

  public ExceptionHandlers(@NotNull List<ExceptionHandler> exceptionHandlers, @NotNull Logger logger) {
    this.exceptionHandlers = exceptionHandlers;
    this.logger = logger;
  }

  public void handle(Throwable e) {
    // A RuntimeException from any handler ends the loop, so handlers later in the list are skipped
    // for that error. The exception is logged as a warning instead of being rethrown.
    try {
      for (ExceptionHandler exceptionHandler : exceptionHandlers) {
        exceptionHandler.handle(e);
      }
    } catch (RuntimeException ex) {
      logger.warn("[ExceptionHandlers][handle] - failed to process exception!", ex);
    }
  }
}
