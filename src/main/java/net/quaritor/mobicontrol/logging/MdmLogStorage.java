/*
 * Builds an MdmLogSettings snapshot from the "MdmLog" settings section, and fills in defaults
 * where a key is absent. A missing console or file flag becomes false, a missing level becomes 6,
 * and a missing schedule or path becomes an empty string. Only the log path goes through the macro
 * replacer. A stored path such as "%appdata%/mdm.log" is therefore expanded at read time, while
 * the copy schedule is returned exactly as stored.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class MdmLogStorage {
    private static final String SECTION = "MdmLog";

    private static final StorageKey CONSOLE_ENABLED = StorageKey.forSectionAndKey(SECTION, "ConsoleEnabled");
    private static final StorageKey FILE_ENABLED = StorageKey.forSectionAndKey(SECTION, "FileEnabled");
    private static final StorageKey CONSOLE_LEVEL = StorageKey.forSectionAndKey(SECTION, "ConsoleLevel");
    private static final StorageKey FILE_LEVEL = StorageKey.forSectionAndKey(SECTION, "FileLevel");
    private static final StorageKey LOG_FILE_PATH = StorageKey.forSectionAndKey(SECTION, "LogPath");
    private static final StorageKey LOG_COPY_SCHEDULE = StorageKey.forSectionAndKey(SECTION, "CopySchedule");


    private final SettingsStorage storage;
    private final MacroReplacer replacer;

    @Inject
    public MdmLogStorage(final SettingsStorage storage, final MacroReplacer replacer) {
        this.storage = storage;
        this.replacer = replacer;
    }

    /**
     * Nothing is cached here, so each call reads storage again and sees any values written since
     * the previous call.
     */
    public MdmLogSettings read() {
        return new MdmLogSettings(
                storage.getValue(CONSOLE_ENABLED).getBoolean().or(false),
                storage.getValue(FILE_ENABLED).getBoolean().or(false),
                storage.getValue(CONSOLE_LEVEL).getInteger().or(6),
                storage.getValue(FILE_LEVEL).getInteger().or(6),
                storage.getValue(LOG_COPY_SCHEDULE).getString().or(""),
                replacer.process(storage.getValue(LOG_FILE_PATH).getString().or(""))
        );
    }

}
