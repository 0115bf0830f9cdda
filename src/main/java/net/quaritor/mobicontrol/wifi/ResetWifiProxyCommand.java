/*
 * Script command that clears the Wi-Fi proxy of one access point by handing WifiProxyProcessor an
 * empty ProxySettings. execute requires a first argument that is not empty and reports FAILED
 * otherwise. Any further arguments are ignored.
 */
package net.quaritor.mobicontrol.wifi;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Script command that resets Wifi proxy settings to the default state.
 * This command takes access point id as its only argument.
 */
public class ResetWifiProxyCommand implements ScriptCommand {
    public static final String NAME = "resetwifiproxy";

    private final WifiProxyProcessor wifiProxyProcessor;
    private final Logger logger;

    @Inject
    public ResetWifiProxyCommand(@NotNull final Logger logger, @NotNull final WifiProxyProcessor wifiProxyProcessor) {
        this.wifiProxyProcessor = wifiProxyProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[ResetWifiProxyCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));

        final CommandResult commandResult;

        // Checking the length first keeps arguments[0] from being read on an empty argument list;
        // for example, a call with no arguments logs a warning and returns FAILED.
        if (arguments.length < 1) {
            logger.warn("[ResetWifiProxyCommand][execute] - not enough arguments to execute command");
            commandResult = CommandResult.FAILED;
        } else {
            final String accessPointId = arguments[0];
            if (TextUtils.isEmpty(accessPointId)) {
                logger.warn("[ResetWifiProxyCommand][execute] - access point ID argument can't be empty");
                commandResult = CommandResult.FAILED;
            } else {
                // ProxySettings.empty() holds host "" and port 0, which isEmpty reports as empty.
                // The processor gives back no result here, so OK is returned as soon as apply
                // returns.
                wifiProxyProcessor.apply(accessPointId, ProxySettings.empty());
                logger.debug("[ResetWifiProxyCommand][execute] - end - OK");
                commandResult = CommandResult.OK;
            }
        }
        return commandResult;
    }
}
