/*
 * Resolves the mcdevicename macro by asking the injected connection settings for the device name
 * on every getValue call instead of caching it.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

/**
 * Macro for device name defined in agent connection settings.
 */
public class McDeviceNameMacro extends MacroItem {
    private final ConnectionSettings connectionSettings;

    @Inject
    public McDeviceNameMacro(final ConnectionSettings connectionSettings) {
        super("mcdevicename");
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        // Yields null, not an empty string, when no device name is set.
        return connectionSettings.getDeviceName().orNull();
    }
}
