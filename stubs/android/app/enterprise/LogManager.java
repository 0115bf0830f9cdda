package android.app.enterprise;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the maker's device log manager (android.app.enterprise.LogManager). Log types: 1
 * console, 2 file. Results: 0 success, -1 failure, -3 invalid type, -6 I/O error. The copied log
 * lists the enabled types and their levels.
 */
public final class LogManager {
    private static final Map<Integer, Integer> ENABLED = new TreeMap<>();

    private LogManager() {
    }

    public static synchronized int enableLogging(final int type) {
        if (type != 1 && type != 2) {
            return -3;
        }
        if (!ENABLED.containsKey(type)) {
            ENABLED.put(type, 0);
        }
        return 0;
    }

    public static synchronized int disableLogging(final int type) {
        if (type != 1 && type != 2) {
            return -3;
        }
        return ENABLED.remove(type) == null ? -1 : 0;
    }

    public static synchronized int setLogLevel(final int type, final int level) {
        if (!ENABLED.containsKey(type)) {
            return type != 1 && type != 2 ? -3 : -1;
        }
        ENABLED.put(type, level);
        return 0;
    }

    public static synchronized int copyLogs(final ParcelFileDescriptor destination) {
        if (!ENABLED.containsKey(2)) {
            return -1;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(destination.getFileDescriptor()), "UTF-8")) {
            for (final Map.Entry<Integer, Integer> entry : ENABLED.entrySet()) {
                out.write("log type " + entry.getKey() + " level " + entry.getValue() + "\n");
            }
            return 0;
        } catch (IOException e) {
            return -6;
        }
    }
}
