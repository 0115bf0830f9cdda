/*
 * Resolves the sdcard macro to the external storage directory path from the injected Environment,
 * looked up on every getValue call rather than stored at construction.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * External storage macro: <code>{$sdcard}</code> resolves to the external storage directory.
 */
class SdCardMacro extends MacroItem {
    private final Environment environment;

    @Inject
    SdCardMacro(final Environment environment) {
        super("sdcard");

        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getExternalStorageDirectory();
    }
}
