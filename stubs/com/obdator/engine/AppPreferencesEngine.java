package com.obdator.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the antivirus engine SDK (com.obdator, outside code that no repository serves):
 * the engine's preferences and lists, kept in the app's shared preferences.
 */
public final class AppPreferencesEngine {
    private static final String PREFERENCES = "com.obdator.engine";
    private static final Gson GSON = new Gson();

    private AppPreferencesEngine() {
    }

    public static String getStringPreference(final Context context, final String key, final String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setStringPreference(final Context context, final String key, final String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreference(final Context context, final String key) {
        return preferences(context).getBoolean(key, false);
    }

    static void setBooleanPreference(final Context context, final String key, final boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    static synchronized <T> List<T> getList(final Context context, final String key, final Class<T[]> type) {
        final String json = preferences(context).getString(key, null);
        return json == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(GSON.fromJson(json, type)));
    }

    static synchronized void setList(final Context context, final String key, final List<?> list) {
        preferences(context).edit().putString(key, GSON.toJson(list)).commit();
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
