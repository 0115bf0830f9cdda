/*
 * Reads a custom data value from an INI file named by the configuration path. The query parameters
 * SC and NM give the section and the key. All three are checked for being non-empty before the
 * file is read. An IOException while reading becomes a CustomDataReaderException.
 */
package net.quaritor.mobicontrol.customdata;

import android.text.TextUtils;

import java.io.IOException;

import net.quaritor.mobicontrol.agent.IniFileSettingsReader;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.KeyValueString;

public class IniCustomDataReader implements CustomDataReader {
    @VisibleForTesting
    static final String SECTION_NAME = "SC";
    @VisibleForTesting
    static final String KEY_NAME = "NM";

    @Override
    public CustomData read(CustomDataConfig config) throws CustomDataReaderException {
        validate(config);
        try {
            String value = readValue(config.getPath(), config.getParameter(SECTION_NAME), config.getParameter(KEY_NAME));
            return new CustomData(config.getName(), value);
        } catch (IOException e) {
            throw new CustomDataReaderException("Failed to read custom data value from " + config.getPath(), e);
        }

    }

    private void validate(CustomDataConfig config) throws CustomDataReaderException {
        if (TextUtils.isEmpty(config.getPath())) throw new CustomDataReaderException("File path parameter for custom data INI is empty.");
        if (TextUtils.isEmpty(config.getParameter(SECTION_NAME))) throw new CustomDataReaderException("Section name for INI file is empty.");
        if (TextUtils.isEmpty(config.getParameter(KEY_NAME))) throw new CustomDataReaderException("Key name for INI file is empty.");
    }

    private String readValue(String filePath, String section, String key) throws IOException {
        final KeyValueString keyValueString = IniFileSettingsReader.readIniFile(filePath);
        final StorageKey storageKey = StorageKey.forSectionAndKey(section, key);
        // The lookup ignores case in the combined section-and-key string.
        String value = keyValueString.getStringIgnoreCase(storageKey.toKeyString());
        // A key missing from the file yields an empty value rather than an error.
        if (value == null) {
            value = "";
        }
        return value;
    }
}
