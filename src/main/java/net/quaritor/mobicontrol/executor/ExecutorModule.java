/*
 * Guice module that builds one single-thread executor and one fixed pool sized to the processor
 * count, plus scheduled counterparts, and binds them to Executor, ExecutorService and
 * ScheduledExecutorService. Unannotated bindings and those marked SingleCoreExecutor resolve to
 * the same single-thread instances, so work submitted through either runs one task at a time on
 * one shared thread; FullCoreExecutor resolves to the pools. All executors are created when
 * configure runs, not on first use.
 */
package net.quaritor.mobicontrol.executor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.comm.executor.FullCoreExecutor;
import net.quaritor.comm.executor.SingleCoreExecutor;
import net.quaritor.mobicontrol.module.Id;

@Id("executor")
public class ExecutorModule extends AbstractModule {
	@Override
    protected void configure() {
        // On a four-core device, for example, both pools get four threads.
        final int core = Runtime.getRuntime().availableProcessors();
        final ExecutorService singleExecutorService = Executors.newSingleThreadExecutor();
        final ExecutorService multipleExecutorService = Executors.newFixedThreadPool(core);

        // Executor and ExecutorService share one object, so shutting down the ExecutorService also
        // stops work handed in through Executor.
        bind(Executor.class).toInstance(singleExecutorService);
        bind(ExecutorService.class).toInstance(singleExecutorService);

        bind(Executor.class)
                .annotatedWith(SingleCoreExecutor.class)
                .toInstance(singleExecutorService);
        bind(ExecutorService.class)
                .annotatedWith(SingleCoreExecutor.class)
                .toInstance(singleExecutorService);

        bind(Executor.class)
                .annotatedWith(FullCoreExecutor.class)
                .toInstance(multipleExecutorService);
        bind(ExecutorService.class)
                .annotatedWith(FullCoreExecutor.class)
                .toInstance(multipleExecutorService);

        final ScheduledExecutorService singleScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        final ScheduledExecutorService multipleScheduledExecutorService = Executors.newScheduledThreadPool(core);

        bind(ScheduledExecutorService.class)
                .toInstance(singleScheduledExecutorService);

        bind(ScheduledExecutorService.class)
                .annotatedWith(SingleCoreExecutor.class)
                .toInstance(singleScheduledExecutorService);
        bind(ScheduledExecutorService.class)
                .annotatedWith(FullCoreExecutor.class)
                .toInstance(multipleScheduledExecutorService);

        // Being unannotated injections, the listener receives the single-thread ExecutorService
        // and ScheduledExecutorService, not the pools.
        bind(ExecutorServiceLifecycleListener.class)
                .in(Singleton.class);
    }
}
