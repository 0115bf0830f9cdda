/*
 * Supplies ApplyCommandHandler instances that wrap a FeatureProcessor of one fixed class,
 * resolving the processor from the Guice injector each time get is called.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class FeatureProcessorApplyCommandHandlerProvider implements Provider<ApplyCommandHandler> {

    private Injector injector;
    private final Class<? extends FeatureProcessor> processorClass;

    FeatureProcessorApplyCommandHandlerProvider(Class<? extends FeatureProcessor> processorClass) {
        this.processorClass = processorClass;
    }

    public static FeatureProcessorApplyCommandHandlerProvider forProcessor(
            Class<? extends FeatureProcessor> processorClass) {
        return new FeatureProcessorApplyCommandHandlerProvider(processorClass);
    }

    @Override
    public ApplyCommandHandler get() {
        // Requires setInjector to have run first, which Guice does when it injects this provider's
        // members; until then injector is null.
        return new FeatureProcessorApplyCommandHandler(injector.getInstance(processorClass));
    }

    @Inject
    public void setInjector(Injector injector) {
        this.injector = injector;
    }
}
