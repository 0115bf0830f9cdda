/*
 * Feature processor for device-level logging. apply and wipe only submit tasks to the execution
 * pipeline and return, so the LogManager and scheduler work happens whenever the pipeline runs
 * them; rollback is the same as wipe. Each apply replaces the previous configuration: logging is
 * disabled and the copy schedule dropped before the stored settings are read and applied.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import java.io.FileNotFoundException;

import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class MdmLogProcessor implements FeatureProcessor {
    private final MdmLogStorage storage;

    private final ExecutionPipeline pipeline;

    private final Logger logger;

    private final MdmLogService service;

    @Inject
    public MdmLogProcessor(final MdmLogStorage storage, final MdmLogService service, final ExecutionPipeline pipeline, final Logger logger) {
        this.storage = storage;
        this.pipeline = pipeline;
        this.logger = logger;
        this.service = service;
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doWipe();
            }
        });
    }

    @Override
    public void apply() throws FeatureProcessorException {
        pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
            @Override
            protected void executeInternal() throws FeatureProcessorException {
                doApply();
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        wipe();
    }

    public void saveLog(final String path) {
        try {
            service.saveLog(path);
        } catch (final FileNotFoundException e) {
            // A missing or unopenable destination is logged at debug and swallowed, and the copy
            // status is discarded.
            logger.debug("[MdmLogProcessor][saveLog] Failed to save mdm log", e);
        }
    }

    private void doApply() {
        logger.debug("[MdmLogProcessor][doApply] Removing old logging configuration");
        // Clearing first stops a copy schedule from an earlier configuration from surviving when
        // the new one turns off file logging or sets no schedule.
        service.removeLog();

        final MdmLogSettings config = storage.read();

        logger.debug("[MdmLogProcessor][doApply] Applying new logging configuration: %s", config);
        service.configure(config);
    }

    private void doWipe() {
        service.removeLog();
    }
}
