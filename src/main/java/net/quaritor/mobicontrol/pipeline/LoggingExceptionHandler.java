/*
 * An exception handler that logs each error handed to it at error level, together with its
 * throwable and stack.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class LoggingExceptionHandler implements ExceptionHandler {

  @NotNull
  private final Logger logger;

  @Inject
  public LoggingExceptionHandler(@NotNull final Logger logger) {
    this.logger = logger;
  }

  @Override
  public void handle(Throwable e) {
    logger.error("[LoggingExceptionHandler][handle] - pipeline unhandled exception", e);
  }
}
