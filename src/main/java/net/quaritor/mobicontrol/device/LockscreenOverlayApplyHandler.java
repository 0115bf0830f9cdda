/*
 * Passes the FeatureProcessor that Guice binds under @LockscreenOverlayAnnotation to the generic
 * apply-command handler, whose inherited behaviour then drives that processor for the
 * "LockscreenOverlay" command.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Injectable handler for the "LockscreenOverlay apply" command.
 *
 */
public class LockscreenOverlayApplyHandler extends FeatureProcessorApplyCommandHandler {
	public static final String NAME = "LockscreenOverlay";

	@Inject
	public LockscreenOverlayApplyHandler(@LockscreenOverlayAnnotation FeatureProcessor featureProcessor) {
		super(featureProcessor);
	}
}
