/*
 * Ties the generic apply-command handler to the firewall: the injector supplies the
 * FeatureProcessor qualified with @FirewallFeature, and all behaviour comes from the superclass.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyFirewallControlHandler extends FeatureProcessorApplyCommandHandler {
	public static final String NAME = "Firewall";

	@Inject
	public ApplyFirewallControlHandler( @FirewallFeature FeatureProcessor deviceFeatureProcessor ) {
		super(deviceFeatureProcessor);
	}
}
