package net.quaritor.mobicontrol.wifi.accesslist;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Script command handle to reflect allowed and denied Wi-Fi SSID's.
 * 
 */
public class ApplyWifiListControlHandler extends FeatureProcessorApplyCommandHandler {

    /**
     * Script command name. It has the same value as WifiAccessListStorage.SECTION_WIFI_ACCESS, the
     * settings section that holds the lists.
     */
    public static final String NAME = "WifiAccessRule";

    /**
     * Injectable constructor.
     * 
     * @param deviceFeatureProcessor feature processor used to apply Wi-Fi SSID restrictions.
     */
    @Inject
    public ApplyWifiListControlHandler( @WifiACLFeature final FeatureProcessor deviceFeatureProcessor) {
        super(deviceFeatureProcessor);
    }
}
