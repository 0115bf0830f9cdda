/*
 * Expands %logpath% to the application log folder from the Environment, looked up again on each
 * replacement.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

class LogsFolderMacro extends MacroItem {

    private final Environment environment;

    @Inject
    LogsFolderMacro(Environment environment) {
        super("logpath");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppLogFolder();
    }

}
