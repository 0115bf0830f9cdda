/*
 * Gathers email configurations from one ConfigurationReader per EmailType, and lets callers read
 * them for all types or for chosen types, or wipe them all. Every read goes straight to the
 * readers; nothing is cached here.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class EmailConfigurationStorage {
    private final Map<EmailType, ConfigurationReader> readers;
    private final Logger logger;

    @Inject
    public EmailConfigurationStorage(@NotNull Map<EmailType, ConfigurationReader> readers, @NotNull Logger logger) {
        this.readers = readers;
        this.logger = logger;
    }

    public Map<EmailType, Map<String, EmailConfiguration>> readAll() {
        Map<EmailType, Map<String, EmailConfiguration>> result = new HashMap<EmailType, Map<String, EmailConfiguration>>();
        // Only types that have a reader appear in the result. Each reader's entries are put into a
        // new HashMap, so a caller can change the result without changing the reader's map.
        for (Map.Entry<EmailType, ConfigurationReader> entity : readers.entrySet()) {
            Map<String, EmailConfiguration> map = result.get(entity.getKey());
            if (map == null) {
                result.put(entity.getKey(), map = new HashMap<String, EmailConfiguration>());
            }
            map.putAll(entity.getValue().readAll());
        }
        return result;
    }

    public Map<String, EmailConfiguration> readAll(@NotNull EmailType type) {
        final ConfigurationReader reader = readers.get(type);
        Map<String, EmailConfiguration> map;
        if (reader == null) {
            logger.warn("[%s][readAll] No reader was found for requested '%s' email type.", getClass().getSimpleName(), type.name());
            // A type with no reader gets an unmodifiable empty map rather than null.
            map = Collections.emptyMap();
        } else {
            map = reader.readAll();
        }
        return map;
    }

    public Map<EmailType, Map<String, EmailConfiguration>> readAll(@NotNull EmailType... types) {
        Map<EmailType, Map<String, EmailConfiguration>> result = new HashMap<>();
        // Unlike the no-argument readAll, a requested type without a reader still gets an entry,
        // mapped to an empty map. A repeated type just overwrites its own entry.
        for (EmailType type : types) {
            result.put(type, readAll(type));
        }
        return result;
    }

    public void cleanAll() {
        for (ConfigurationReader configurationReader : readers.values()) {
            configurationReader.cleanAll();
        }
    }
}
