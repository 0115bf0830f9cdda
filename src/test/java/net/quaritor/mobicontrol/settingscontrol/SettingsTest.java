package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Settings watch and advanced settings, from the agent's start with the deployment-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class SettingsTest {

    /**
     * Whether the agent's logger wrote a debug line.
     */
    private static boolean debugLogged() {
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("soti")) {
            if (item.type == Log.DEBUG && item.msg.startsWith("DEBUG|")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device's settings provider: name and value rows per table, announcing each change.
     */
    public static class SettingsProvider extends ContentProvider {
        private final Map<String, Map<String, String>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
            for (final Map.Entry<String, String> row : table(uri).entrySet()) {
                cursor.addRow(new Object[]{row.getKey(), row.getValue()});
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(final Uri uri, final ContentValues values) {
            table(uri).put(values.getAsString("name"), values.getAsString("value"));
            final Uri row = Uri.withAppendedPath(uri, values.getAsString("name"));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }

        private Map<String, String> table(final Uri uri) {
            if (!tables.containsKey(uri.getPath())) {
                tables.put(uri.getPath(), new HashMap<String, String>());
            }
            return tables.get(uri.getPath());
        }
    }

    @Test
    public void watchedSettingChangesReachTheServerAndAdvancedSettingsTurnOnDebugLogging() throws Exception {
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        try (PolicyDevice device = PolicyDevice.connect()) {
            device.run("watchsettings on");
            device.run("writesecuresetting content://settings/system screen_brightness 42");
            assertEquals("URI:content://settings/system SETTING:screen_brightness VALUE:42", device.awaitNotice(306));

            assertFalse(debugLogged());
            set("logging", "LogEnabled", "1");
            device.run("__setadvsetting");
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return debugLogged();
                }
            });
        }
    }
}
