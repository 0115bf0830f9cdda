/*
 * Command handler whose behaviour comes from FeatureProcessorApplyCommandHandler, given the VPN
 * feature processor that Guice injects under the @Vpn qualifier.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyVpnSettingsHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "vpn";

    @Inject
    public ApplyVpnSettingsHandler(@Vpn FeatureProcessor vpnFeatureProcessor) {
        super(vpnFeatureProcessor);
    }
}
