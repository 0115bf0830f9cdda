/*
 * Script apply handler that reads the hotspot configuration from WifiApStorage, passes it to
 * WifiApManager, and turns the manager's boolean result into an ok or failed CommandResult.
 */
package net.quaritor.mobicontrol.wifi.ap;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;

/**
 * Wi-Fi access point apply handler.
 *
 */

public class WifiApApplyHandler implements ApplyCommandHandler {
    static final String NAME = "WifiAp";
    private final WifiApManager manager;
    private final WifiApStorage wifiApStorage;

    @Inject
    public WifiApApplyHandler(final WifiApManager manager,
                              final WifiApStorage wifiApStorage) {
        this.manager = manager;
        this.wifiApStorage = wifiApStorage;
    }

    @Override
    public CommandResult apply(final String[] args) throws ApplyCommandHandlerException {
        // The script arguments are ignored, and only setWifiApConfiguration is called; the on/off
        // state goes through setWifiApStatus elsewhere.
        return manager.setWifiApConfiguration(wifiApStorage.getWifiApConfiguration())
                ? CommandResult.ok()
                : CommandResult.failed();
    }
}
