/*
 * Resolves the shareddata macro to the application shared data folder path, asking the injected
 * Environment again on each getValue call with no caching.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Macro for the application shared data folder.
 */
class SharedDataFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    SharedDataFolderMacro(final Environment environment) {
        super("shareddata");

        this.environment = environment;
    }

    @Override
    public String getValue() {
        return this.environment.getAppDataSharedFolder();
    }
}
