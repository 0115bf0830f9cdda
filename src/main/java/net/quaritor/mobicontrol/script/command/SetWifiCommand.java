/*
 * Deprecated script command that runs the Wi-Fi processor's apply step and ignores its arguments.
 * Success returns ok. A FeatureProcessorException is logged with the class and the error and
 * turned into a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.wifi.WiFiProcessor;

@Deprecated
public class SetWifiCommand implements ScriptCommand {

    public static final String NAME = "__setwifi";

    private final WiFiProcessor wifiProcessor;
    private final Logger logger;

    @Inject
    public SetWifiCommand(WiFiProcessor wifiProcessor, Logger logger) {
        this.wifiProcessor = wifiProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        try {
            wifiProcessor.apply();
            return CommandResult.ok();
        } catch (FeatureProcessorException e) {
            // Only FeatureProcessorException is handled here; other runtime exceptions from apply
            // propagate.
            logger.error("[%s][execute] - failed applying wifi processor, err=%s", getClass(), e);
            return CommandResult.failed();
        }
    }
}
