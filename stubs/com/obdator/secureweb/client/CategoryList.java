package com.obdator.secureweb.client;

import android.content.SharedPreferences;

/**
 * Stand-in for the web filter SDK's category list (com.obdator, outside code): the categories
 * 0 to 82, each blocked with a confidence or not blocked.
 */
public class CategoryList {
    private static final int CATEGORIES = 83;
    private final SharedPreferences preferences;

    CategoryList(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int size() {
        return CATEGORIES;
    }

    public void update(final int id, final boolean blocked, final int confidence) {
        if (id < 0 || id >= CATEGORIES) {
            throw new IllegalArgumentException("No category " + id);
        }
        if (blocked) {
            preferences.edit().putInt(key(id), confidence).commit();
        } else {
            preferences.edit().remove(key(id)).commit();
        }
    }

    public boolean isBlocked(final int id) {
        return preferences.contains(key(id));
    }

    private static String key(final int id) {
        return "category." + id;
    }
}
