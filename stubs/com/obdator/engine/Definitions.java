package com.obdator.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the engine SDK's definitions (com.obdator, outside code). The definitions are read
 * from the URL in the engine preference PREF_DEFINITIONS_URL (a file or a server on this
 * machine): a first line with their version, then one line per definition,
 * "id;category;name;MD5 of the malicious file". A scan finds a file whose MD5 is listed.
 */
public final class Definitions {
    public static final String PREF_DEFINITIONS_URL = "PREF_DEFINITIONS_URL";
    static final String PREF_DEFINITIONS_FILE_VERSION = "PREF_DEFINITIONS_FILE_VERSION";
    private static final int FILE_SIGNATURE = 0;

    /**
     * The definitions read can't be understood.
     */
    public static class WRDefinitionsFileCorrupt extends Exception {
        WRDefinitionsFileCorrupt(final String message) {
            super(message);
        }
    }

    private Definitions() {
    }

    public static void updateDefinitions(final Context context) throws IOException, WRDefinitionsFileCorrupt {
        final String location = AppPreferencesEngine.getStringPreference(context, PREF_DEFINITIONS_URL, null);
        if (location == null) {
            throw new IOException("No definitions location is set.");
        }
        final List<String[]> rows = new ArrayList<>();
        final int version;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(location).openStream(), StandardCharsets.UTF_8))) {
            final String first = reader.readLine();
            version = parse(first == null ? "" : first.trim(), location);
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] row = line.trim().split(";");
                if (row.length == 4) {
                    parse(row[0], location);
                    parse(row[1], location);
                    rows.add(row);
                } else if (!line.trim().isEmpty()) {
                    throw new WRDefinitionsFileCorrupt(location);
                }
            }
        }
        final DefinitionsDatabase database = new DefinitionsDatabase(context);
        try {
            database.beginUpdate();
            for (final String[] row : rows) {
                database.insertDefinition(version, Long.parseLong(row[0]), FILE_SIGNATURE, Integer.parseInt(row[1]), row[2],
                        HashUtils.hashString2MD5(row[3].toLowerCase(Locale.ROOT)), 0);
            }
            database.endUpdate();
            database.cleanupOldDefs(version);
        } finally {
            database.close();
        }
        AppPreferencesEngine.setStringPreference(context, PREF_DEFINITIONS_FILE_VERSION, String.valueOf(version));
        Logging.d("Definitions version " + version + ": " + rows.size());
    }

    public static boolean defSetEmpty(final Context context) {
        return AppPreferencesEngine.getStringPreference(context, PREF_DEFINITIONS_FILE_VERSION, "").isEmpty();
    }

    /**
     * The definition listing the file hash, or null.
     */
    static DefinitionMetadata match(final Context context, final String fileHash) {
        if (fileHash == null || defSetEmpty(context)) {
            return null;
        }
        final DefinitionsDatabase database = new DefinitionsDatabase(context);
        try {
            return database.lookForMatch(FILE_SIGNATURE, fileHash);
        } finally {
            database.close();
        }
    }

    private static int parse(final String number, final String location) throws WRDefinitionsFileCorrupt {
        try {
            return Integer.parseInt(number);
        } catch (final NumberFormatException e) {
            throw new WRDefinitionsFileCorrupt(location);
        }
    }
}
