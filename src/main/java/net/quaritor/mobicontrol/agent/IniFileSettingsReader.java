package net.quaritor.mobicontrol.agent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Reads input stream as INI file content and builds a {@link KeyValueString} from it. <br>
 */
public final class IniFileSettingsReader {
    /**
     * The reader buffer size, in characters.
     */
    private static final int READ_BUFFER_SIZE = 8192;
    static final String MC_SETUP_EXTENSION = ".ini";

    // no instance
    private IniFileSettingsReader() {
    }

    /**
     * Reads INI file from the specified location.<br>
     * <b/>
     * Internally, the character encoding will be determined by the file in order to read it in the right way.<br>
     * Example:<br>
     * <code>
     *  String path = "c:\test.ini"
     * </code>
     * <code>
     *  KeyValueString settings = IniFileSettingsReader.readIniFile(path);
     * </code>
     *
     * @param location A fully qualified path to the INI file.
     * @return The {@link KeyValueString} representation of the INI file.
     * @throws IOException Is thrown if an I/O exception occurs during the read operation.
     */
    public static KeyValueString readIniFile(final String location) throws IOException {
        // The encoding is detected first and the file is then opened separately. Both steps read
        // from the same path.
        String encoding = FileUtils.determineFileEncoding(location);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(location));
        return createKeyStringFromIniFile(encoding, inputStream);
    }

    /**
     * Each section/key pair is stored as StorageKey.toKeyString, the form that
     * StorageKey.fromString parses back when the settings are loaded. This method always closes
     * the given stream.
     */
    static KeyValueString createKeyStringFromIniFile(String encoding, final InputStream fstream) throws IOException {
        final KeyValueString keys = new KeyValueString();
        final BufferedReader br = new BufferedReader(new InputStreamReader(fstream, encoding), READ_BUFFER_SIZE);
        String sectionName = null;

        try {
            for (;;) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }
                s = s.trim();

                // Whenever the second character is '[', the first character is dropped. For
                // example, "x[Main]" is read as "[Main]".
                if ((s.length() > 1) && (s.charAt(1) == '[')) {
                    s = s.substring(1);
                }

                // A comment only counts when ';' is the first character after trimming.
                if ((s.length() > 0) && (s.charAt(0) == ';')) {
                    continue; // skip comments
                }

                // A header must both start with '[' and end with ']'. "[]" gives an empty section
                // name.
                if ((s.length() > 0) && (s.charAt(0) == '[') && (s.charAt(s.length() - 1) == ']')) {
                    sectionName = s.substring(1, s.length() - 1);
                    continue;
                }

                // Lines before the first section, or under an empty section name, are ignored.
                if ((sectionName != null) && (sectionName.length() != 0)) {
                    // The line is split at the first '='. "a=b=c" gives value "b=c" and "a=" gives
                    // an empty value. "=x" has an empty key, so it is dropped, as are lines with
                    // no '='.
                    int separator = s.indexOf('=');
                    if (separator > 0) {
                        String keyName = s.substring(0, separator).trim();
                        String value = s.substring(separator + 1).trim();
                        StorageKey key = StorageKey.forSectionAndKey(sectionName, keyName);

                        keys.addString(key.toKeyString(), value);
                    }
                }
            }
        } finally {
            // Both are closed on every path, including when reading throws.
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(fstream);
        }

        return keys;
    }

}
