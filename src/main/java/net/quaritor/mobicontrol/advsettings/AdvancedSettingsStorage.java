/*
 * Reads the logging settings from the "logging" section of the settings storage and turns them
 * into the map that the logger is configured with. A missing size entry becomes a null value in
 * that map. A missing LogEnabled entry falls back to whether the application is built debuggable.
 */
package net.quaritor.mobicontrol.advsettings;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.LogLevel;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class AdvancedSettingsStorage {
    private static final String LOG_ENABLED = "LogEnabled";
    private static final String LOG_MAX_SIZE = "LogMaxsize";
    private static final String LOG_MIN_SIZE = "LogMinsize";
    private final SettingsStorage storage;
    private Context context;
    
    @Inject
    public AdvancedSettingsStorage(@NotNull SettingsStorage storage, @NotNull Context context) {
        this.storage = storage;
        this.context = context;
    }
    
    @NotNull
    public Map<String, Object> getLoggingConfiguration() {
        final HashMap<String, Object> configuration = new HashMap<String, Object>();

        // HashMap accepts null values, so a size that is not stored still appears under its key,
        // mapped to null.
        configuration.put("max-size", getLogMaxSize());
        configuration.put("min-size", getLogMinSize());
        configuration.put("log-level", getLogLevel());

        return configuration;
    }
    
    @NotNull
    private LogLevel getLogLevel() {
        // LogEnabled=true gives DEBUG and LogEnabled=false gives ERROR; no other level is
        // produced.
        return readDebugLogStatus() ? LogLevel.DEBUG : LogLevel.ERROR;
    }

    @Nullable
    private Integer getLogMaxSize() {
        return storage.getValue(StorageKey.forSectionAndKey("logging", LOG_MAX_SIZE))
                .getInteger().orNull();
    }

    @Nullable
    private Integer getLogMinSize() {
        return storage.getValue(StorageKey.forSectionAndKey("logging", LOG_MIN_SIZE))
                .getInteger().orNull();
    }
    
    @NotNull
    public static boolean isDebugByDefault(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags: any other bits set give false,
        // and that bit alone gives true.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } 
    
    private boolean readDebugLogStatus() {
        Optional<Boolean> valOpt = storage.getValue(StorageKey.forSectionAndKey("logging", LOG_ENABLED)).getBoolean();
        // The stored value wins whenever it is present, so an explicit false turns debug logging
        // off even in a debuggable build.
        return valOpt.isPresent()?valOpt.get():isDebugByDefault(context);
    }

}
