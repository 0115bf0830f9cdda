/*
 * Loads the custom data configurations saved in the "CustomData" settings section. Each key in
 * that section is an entry name, and its string value is the raw URI passed to
 * CustomDataConfigParser. Entries that are not strings or that fail to parse are skipped, so
 * callers get only the configurations that parsed.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;

public class CustomDataStorage {
    public static final String SETTINGS_STORAGE_SECTION_NAME = "CustomData";

    private final SettingsStorage settingsStorage;
    private final CustomDataConfigParser customDataConfigParser;
    private final Logger logger;

    @Inject
    public CustomDataStorage(SettingsStorage settingsStorage, CustomDataConfigParser customDataConfigParser, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.customDataConfigParser = customDataConfigParser;
        this.logger = logger;
    }

    public List<CustomDataConfig> readAll() {
        final SettingsStorageSection settingsStorageSection = settingsStorage.getSection(SETTINGS_STORAGE_SECTION_NAME);
        // Each key serves both as the entry name and as the lookup for its URI.
        final Set<String> strings = settingsStorageSection.keySet();
        final List<CustomDataConfig> customDataConfigList = new ArrayList<>();

        for (final String key : strings) {
            final CustomDataConfig customDataConfig;
            final StorageValue value = settingsStorageSection.get(key);
            try {
                final Optional<String> stringOptional = value.getString();
                // A value with no string form is skipped without a log line.
                if (stringOptional.isPresent()) {
                    customDataConfig = customDataConfigParser.parse(key, stringOptional.get());
                    customDataConfigList.add(customDataConfig);
                    logger.debug("[CustomDataStorage][readAll] - customDataConfig: %s", customDataConfig);
                }
            } catch (CustomDataParserException e) {
                logger.error("[CustomDataStorage][readAll] - failed!", e);
            }
        }
        return customDataConfigList;
    }
}
