/*
 * Expands %devicename% to the device name from the connection settings. When no name is set,
 * orNull gives null, and MacroItem.replace inserts an empty string in its place.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

import org.jetbrains.annotations.NotNull;

public class DeviceNameMacro extends MacroItem {

    private final ConnectionSettings connectionSettings;

    @Inject
    public DeviceNameMacro(@NotNull final ConnectionSettings connectionSettings) {
        super("devicename");

        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        return connectionSettings.getDeviceName().orNull();
    }
}
