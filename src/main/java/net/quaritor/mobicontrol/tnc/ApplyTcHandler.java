package net.quaritor.mobicontrol.tnc;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Command to apply Terms and Conditions (TC) state.
 */
public class ApplyTcHandler extends FeatureProcessorApplyCommandHandler {

	/* package */static final String NAME = "TC";

	@Inject
	public ApplyTcHandler(TcProcessor tcProcessor) {
		// All apply work is delegated to TcProcessor through the base handler.
		super(tcProcessor);
	}
}
