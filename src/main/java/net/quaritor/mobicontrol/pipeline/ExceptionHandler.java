/*
 * Strategy for reacting to an error that a pipeline step let escape.
 */
package net.quaritor.mobicontrol.pipeline;

public interface ExceptionHandler {
  void handle(Throwable e);
}
