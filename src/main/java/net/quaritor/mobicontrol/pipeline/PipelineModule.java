/*
 * Guice module that wires the pipeline: one shared ExecutionPipeline and TaskMonitor, the executor
 * they run on, and the set of exception handlers.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessorExceptionHandler;

@Id("pipeline")
public class PipelineModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(ExecutionPipeline.class).in(Singleton.class);
    // A single worker thread means pipeline steps run one at a time, in the order they were handed
    // over. The executor instance is created when configure runs.
    bind(ExecutorService.class).annotatedWith(Pipeline.class).toInstance(Executors.newSingleThreadExecutor());
    bind(TaskMonitor.class).in(Singleton.class);

    // Both handlers end up in the Set that is injected into ExecutionPipeline.
    final Multibinder<ExceptionHandler> exceptionHandlerMultibinder = Multibinder.newSetBinder(binder(), ExceptionHandler.class);
    exceptionHandlerMultibinder.addBinding().to(LoggingExceptionHandler.class);
    exceptionHandlerMultibinder.addBinding().to(FeatureProcessorExceptionHandler.class);
  }
}
