/*
 * Connects the FeatureProcessor bound with the @CallRestriction qualifier to the generic
 * apply-command handler base; NAME gives the command name CallRestriction.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyCallRestrictionHandler extends FeatureProcessorApplyCommandHandler {

	public static final String NAME = "CallRestriction";

	@Inject
	public ApplyCallRestrictionHandler(@CallRestriction FeatureProcessor deviceFeatureProcessor) {
		super(deviceFeatureProcessor);
	}
}
