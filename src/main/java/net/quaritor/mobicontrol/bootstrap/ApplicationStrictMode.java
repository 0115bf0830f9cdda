/*
 * Decides at startup whether to turn on strict mode by reading the "StrictMode" meta-data flag.
 * Only when the flag is exactly "1" does it delegate to the injected StrictModeWrapper, which
 * ApplicationStrictModeFactory picks per platform.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.util.Log;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public class ApplicationStrictMode {

    private final ApplicationMetaDataReader metaDataReader;
    private final StrictModeWrapper strictModeWrapper;

    public ApplicationStrictMode(@NotNull final ApplicationMetaDataReader metaDataReader,
                                 @NotNull final StrictModeWrapper strictModeWrapper) {
        this.metaDataReader = metaDataReader;
        this.strictModeWrapper = strictModeWrapper;
    }

    public void configure() {
        final Optional<String> strictModeFlag = metaDataReader.read("StrictMode");
        Log.d("soti", String.format("[ApplicationStrictMode][configure] - strictModeFlag: %s", strictModeFlag));
        // An absent flag falls back to "0"; any value other than "1", such as "true" or "01",
        // leaves strict mode off.
        final boolean strictModeEnabled = strictModeFlag
                .or("0")
                .equals("1");
        if (strictModeEnabled) {
            Log.d("soti", String.format("[ApplicationStrictMode][configure] - enabling strict mode..."));
            strictModeWrapper.configure();
        }
    }
}
