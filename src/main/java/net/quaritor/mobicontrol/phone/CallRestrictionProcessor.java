/*
 * Runs the call restriction feature through the execution pipeline. apply queues a task that reads
 * CallRestrictionSettings from CallRestrictionStorage and hands them to CallRestrictionManager,
 * while wipe queues a task that removes every call and SMS restriction. Both public methods only
 * submit work, so the restrictions change when the pipeline runs the task, not when the method
 * returns. rollback behaves exactly like wipe.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Call restriction feature processor
 */
public class CallRestrictionProcessor implements FeatureProcessor {
    private final CallRestrictionManager callRestrictionManager;
    private final CallRestrictionStorage storage;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public CallRestrictionProcessor(final CallRestrictionManager callRestrictionManager,
                                    final CallRestrictionStorage storage,
                                    final ExecutionPipeline executionPipeline,
                                    final Logger logger) {
        this.callRestrictionManager = callRestrictionManager;
        this.storage = storage;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        logger.debug("[CallRestrictionProcessor][apply] Submitting policy");
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        });
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        logger.debug("[CallRestrictionProcessor][wipe] Submitting policy wipe");
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doWipe();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        // No previous state is saved, so a rollback removes all restrictions instead of restoring
        // earlier ones.
        wipe();
    }

    private void doWipe() {
        logger.debug("[CallRestrictionProcessor][doWipe] performing wipe");
        callRestrictionManager.removePolicy();
    }

    private void doApply() {
        logger.debug("[CallRestrictionProcessor][doApply] performing apply");
        // Storage is read inside the task, so the settings used are the ones present when the
        // pipeline runs it, not when apply was called.
        final CallRestrictionSettings callRestrictionSettings = storage.read();
        callRestrictionManager.applyPolicy(callRestrictionSettings);
    }
}
