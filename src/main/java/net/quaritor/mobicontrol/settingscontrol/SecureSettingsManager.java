/*
 * Writes device settings as name/value strings, either into the Secure or System settings tables
 * through the platform Settings API or into any content provider URI as a row. Each method takes
 * the ContentResolver from the injected Context at call time and logs the request; no state is
 * kept between calls.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Writes secure, system and other provider settings.
 */
public class SecureSettingsManager {

    /**
     * Column names of the row that writeSetting inserts; SettingsObserver reads columns with the
     * same two names.
     */
    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";

    private final Context context;
    private final Logger logger;

    @Inject
    public SecureSettingsManager(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Returns the boolean from Settings.Secure.putString, which is false when the value was not
     * stored; without the WRITE_SECURE_SETTINGS permission the platform throws a SecurityException
     * instead.
     */
    public boolean writeSecureSetting(final String command, final String value) {
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        final boolean result = Settings.Secure.putString(context.getContentResolver(), command, value);
        logger.debug("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", command, result);
        return result;
    }

    /**
     * Same flow as writeSecureSetting, but for the System table, passing on putString's result.
     */
    public boolean writeSystemSetting(final String command, final String value) {
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        final boolean result = Settings.System.putString(context.getContentResolver(), command, value);
        logger.debug("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", command, result);
        return result;
    }

    /**
     * Inserts a name/value pair into the content provider at the given URI.
     */
    public boolean writeSetting(final String uri, final String command, final String value) {
        logger.debug("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", command, value);
        final Uri term = Uri.parse(uri);
        final ContentValues values = new ContentValues();
        values.put(NAME_KEY, command);
        values.put(VALUE_KEY, value);
        // The Uri returned by insert is not inspected, so the method returns true whenever insert
        // does not throw.
        context.getContentResolver().insert(term, values);
        return true;
    }
}
