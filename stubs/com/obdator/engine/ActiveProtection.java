package com.obdator.engine;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine SDK's active protection (com.obdator, outside code): the shield switches,
 * which ActiveProtectionService reads when it starts, and the listeners told of detections.
 */
public final class ActiveProtection {
    static final String PREF_SHIELDS_MASTER = "PREF_SHIELDS_MASTER";
    static final String PREF_SHIELDS_EXECUTION = "PREF_SHIELDS_EXECUTION";
    static final String PREF_SHIELDS_INSTALL = "PREF_SHIELDS_INSTALL";
    static final String PREF_SHIELDS_FILESYSTEM = "PREF_SHIELDS_FILESYSTEM";

    private static final Map<Context, List<ActiveProtectionListener>> LISTENERS = new WeakHashMap<>();

    private ActiveProtection() {
    }

    public static void addListener(final Context context, final ActiveProtectionListener listener) {
        final List<ActiveProtectionListener> listeners = listeners(context);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void setMasterSwitchEnabled(final Context context, final boolean enabled) {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_MASTER, enabled);
    }

    public static void setExecutionShieldEnabled(final Context context, final boolean enabled) {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_EXECUTION, enabled);
    }

    public static void setInstallShieldEnabled(final Context context, final boolean enabled) {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_INSTALL, enabled);
    }

    public static void setFileSystemShieldEnabled(final Context context, final boolean enabled) {
        AppPreferencesEngine.setBooleanPreference(context, PREF_SHIELDS_FILESYSTEM, enabled);
    }

    /**
     * The listeners of the application.
     */
    private static synchronized List<ActiveProtectionListener> listeners(final Context context) {
        List<ActiveProtectionListener> listeners = LISTENERS.get(context.getApplicationContext());
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            LISTENERS.put(context.getApplicationContext(), listeners);
        }
        return listeners;
    }

    static void tellListenersAboutExecutionShieldDetection(final Context context, final String packageName,
                                                           final String displayName, final String definitionId) {
        for (final ActiveProtectionListener listener : listeners(context)) {
            listener.executionShieldDetection(packageName, displayName, definitionId);
        }
    }

    static void tellListenersAboutInstallShieldScan(final Context context, final String packageName, final String displayName) {
        for (final ActiveProtectionListener listener : listeners(context)) {
            listener.installShieldScanningPackage(packageName, displayName);
        }
        if (Scanner.scanPackage(context, packageName)) {
            final String definitionId = MalwareFoundAppList.getByPackageName(context, packageName).getDefinitionID();
            for (final ActiveProtectionListener listener : listeners(context)) {
                listener.installShieldDetection(packageName, displayName, definitionId);
            }
        }
        for (final ActiveProtectionListener listener : listeners(context)) {
            listener.installShieldScanComplete(packageName, displayName);
        }
    }

    static void tellListenersAboutFileSystemShieldDetection(final Context context, final MalwareFoundItemFile[] items) {
        for (final ActiveProtectionListener listener : listeners(context)) {
            listener.fileSystemShieldDetection(items);
        }
    }
}
