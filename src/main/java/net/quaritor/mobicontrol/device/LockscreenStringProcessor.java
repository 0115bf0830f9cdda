/*
 * Sets the device lock screen message through MiscPolicy. apply queues a task on the
 * ExecutionPipeline that reads the stored message, expands its macros with MacroReplacer and
 * passes the result on. wipe queues a task that sets an empty message, and rollback is the same as
 * wipe. Because both only queue work, they return before the device changes.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.MiscPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Let users change lock screen message.
 */
public class LockscreenStringProcessor implements FeatureProcessor {
	private final LockscreenStringStorage storage;
	private final MacroReplacer macroReplacer;
	private final MiscPolicy miscPolicy;
	private final ExecutionPipeline pipeline;

	@Inject
	public LockscreenStringProcessor(final LockscreenStringStorage storage, final MacroReplacer macroReplacer,
									 final MiscPolicy miscPolicy, final ExecutionPipeline pipeline) {
		this.storage = storage;
		this.macroReplacer = macroReplacer;
		this.miscPolicy = miscPolicy;
		this.pipeline = pipeline;
	}

	@Override
	public void apply() throws FeatureProcessorException {
		pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				// Macros are expanded when the task runs, not when apply is called, so the
				// substituted values are those current at execution time.
				String string = macroReplacer.process(storage.read());
				doApply(string);
			}
		});
	}

	@Override
	public void wipe() throws FeatureProcessorException {
		pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				// The message is cleared by writing an empty string, not by a separate reset call.
				doApply("");
			}
		});
	}

	@Override
	public void rollback() throws FeatureProcessorException {
		//No difference for rollback and full wipe.
		wipe();
	}

	private void doApply(final String message) {
		miscPolicy.changeLockScreenString(message);
	}
}
