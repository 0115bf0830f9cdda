/*
 * Applies the phone call, SMS and data limits from PhoneLimitsStorage by passing them to
 * PhoneLimitsManager through the ExecutionPipeline. apply reads the stored settings on the calling
 * thread and then submits a task. That task applies the values as they were when it was submitted,
 * even if storage changes before it runs. wipe and rollback submit a task that applies
 * PhoneLimitsSettings.noLimits() instead. The counter resets call the manager directly and do not
 * go through the pipeline.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class PhoneLimitsProcessor implements FeatureProcessor {

    private final PhoneLimitsManager phoneLimitsManager;
    private final PhoneLimitsStorage telephonyLimitStorage;
    private final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public PhoneLimitsProcessor(
            PhoneLimitsManager phoneLimitsManager,
            PhoneLimitsStorage telephonyLimitStorage,
            ExecutionPipeline executionPipeline,
            Logger logger){
        this.phoneLimitsManager = phoneLimitsManager;
        this.telephonyLimitStorage = telephonyLimitStorage;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        logger.debug("[TelephonyLimitProcessor][apply] Applying telephony limits - submit");
        // The settings are read here, before submit, and the task below captures them as a final
        // local.
        final PhoneLimitsSettings settings = telephonyLimitStorage.read();

        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                logger.debug("[TelephonyLimitProcessor][apply] Applying telephony limits");
                applySettings(settings);
            }
        });
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        logger.debug("[TelephonyLimitProcessor][wipe] Removing telelphony limites - submit");
        executionPipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                logger.debug("[TelephonyLimitProcessor][wipe] Removing telelphony limites");
                applySettings(PhoneLimitsSettings.noLimits());
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        // Rollback does not restore earlier stored values; like wipe, it submits the no-limits
        // task.
        wipe();
    }

    /**
     * Runs synchronously on the caller's thread, unlike apply and wipe, which are queued.
     */
    public void resetCallsCount() {
        phoneLimitsManager.resetCallsCount();
    }

    public void resetSmsCount() {
        phoneLimitsManager.resetSmsCount();
    }

    public void resetDataCount() {
        phoneLimitsManager.resetDataCount();
    }

    /**
     * Sets call limits, then SMS limits, then data limits, passing outgoing before incoming to
     * each manager setter.
     */
    private void applySettings(PhoneLimitsSettings settings) {
        phoneLimitsManager.setCallLimits(settings.getOutgoingCallLimits(), settings.getIncomingCallLimits());
        phoneLimitsManager.setSmsLimits(settings.getOutgoingSmsLimits(), settings.getIncomingSmsLimits());
        phoneLimitsManager.setDataCallLimits(settings.getDataCallLimits());
    }
}
