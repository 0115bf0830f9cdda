/*
 * Script command that switches the hotspot on or off from its first argument through
 * WifiApManager.setWifiApStatus.
 */
package net.quaritor.mobicontrol.wifi.ap;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Script command implementation which controls Wi-Fi access point.
 *
 */

public class WifiApEnableCommand implements ScriptCommand {
    static final String NAME = "wifiapenable";
    private static final String ENABLE = "1";
    private final WifiApManager apManager;
    private final Logger logger;

    @Inject
    public WifiApEnableCommand(final WifiApManager apManager,
                               final Logger logger) {
        this.apManager = apManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final CommandResult result;
        // With no arguments the command fails without touching the hotspot.
        if (arguments.length < 1) {
            logger.error("[WifiApEnableCommand][execute] No parameters specified");
            result = CommandResult.failed();
        } else {
            // Only the exact string "1" enables; any other first argument, such as "0", "true" or
            // "on", disables. Extra arguments are ignored.
            result = apManager.setWifiApStatus(ENABLE.equals(arguments[0])) ? CommandResult.ok() : CommandResult.failed();
        }
        return result;
    }
}
