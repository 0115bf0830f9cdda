/*
 * Expands %appdata% in any letter case to the application data folder reported by the Environment,
 * looked up again on each replacement.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

public class AppDataFolderMacro extends MacroItem {

    private final Environment environment;

    @Inject
    AppDataFolderMacro(Environment environment) {
        super("appdata");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataFolder();
    }

}
