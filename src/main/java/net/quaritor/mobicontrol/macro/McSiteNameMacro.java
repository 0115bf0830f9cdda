/*
 * Resolves the mcsitename macro by reading the site name from the injected connection settings on
 * each getValue call, with nothing cached.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

/**
 * Macro for site name defined in agent connection settings.
 */
class McSiteNameMacro extends MacroItem {
    private ConnectionSettings connectionSettings;

    @Inject
    public McSiteNameMacro(final ConnectionSettings connectionSettings) {
        super("mcsitename");
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        // Returns null rather than "" when the settings hold no site name.
        return connectionSettings.getSiteName().orNull();
    }
}
