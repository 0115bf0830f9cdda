/*
 * Resolves the pkg macro to the application package data folder path, asking the injected
 * Environment again on every getValue call rather than storing it.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * Macro for application package data folder.
 */
class PackageFolderMacro extends MacroItem {
    private final Environment environment;

    @Inject
    PackageFolderMacro(final Environment environment) {
        super("pkg");

        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataPkgFolder();
    }
}
