/*
 * Resolves the tmp macro to the application temp folder path from the injected Environment, which
 * is queried on every getValue call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Macro for application temp folder.
 */
class TmpMacro extends MacroItem {
    private final Environment environment;

    @Inject
    TmpMacro(final Environment environment) {
        super("tmp");

        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataTmpFolder();
    }
}
