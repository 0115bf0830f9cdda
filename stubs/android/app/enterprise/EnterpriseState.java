package android.app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device side of the phone maker's device-management API (android.app.enterprise):
 * the values its policies set, kept in memory per application so that a later get returns them.
 * Not part of the maker's API; the policy stand-ins share it.
 */
public final class EnterpriseState {
    private static final Map<Context, EnterpriseState> STATES = new WeakHashMap<>();

    private final Context context;
    private final Map<String, Object> values = new HashMap<>();
    private long lastId;

    private EnterpriseState(final Context context) {
        this.context = context;
    }

    public static synchronized EnterpriseState of(final Context context) {
        final Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EnterpriseState state = STATES.get(key);
        if (state == null) {
            state = new EnterpriseState(key);
            STATES.put(key, state);
        }
        return state;
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean put(final String key, final Object value) {
        values.put(key, value);
        return true;
    }

    /** A switch the device has on until a policy turns it off. */
    public boolean flag(final String key) {
        return flag(key, true);
    }

    public synchronized boolean flag(final String key, final boolean byDefault) {
        final Object value = values.get(key);
        return value == null ? byDefault : (Boolean) value;
    }

    public synchronized int number(final String key, final int byDefault) {
        final Object value = values.get(key);
        return value == null ? byDefault : (Integer) value;
    }

    public synchronized String text(final String key) {
        return (String) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(final String key) {
        return (T) values.get(key);
    }

    public synchronized void remove(final String key) {
        values.remove(key);
    }

    /** The live list kept under the key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> list(final String key) {
        List<T> list = (List<T>) values.get(key);
        if (list == null) {
            list = new ArrayList<>();
            values.put(key, list);
        }
        return list;
    }

    /** The live map kept under the key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <K, V> Map<K, V> map(final String key) {
        Map<K, V> map = (Map<K, V>) values.get(key);
        if (map == null) {
            map = new HashMap<>();
            values.put(key, map);
        }
        return map;
    }

    public synchronized long nextId() {
        return ++lastId;
    }
}
