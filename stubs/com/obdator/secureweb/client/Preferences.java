package com.obdator.secureweb.client;

import android.content.SharedPreferences;

/**
 * Stand-in for the web filter SDK's preferences (com.obdator, outside code): the page shown in
 * place of a blocked one.
 */
public class Preferences {
    private static final String BLOCK_URL = "block_url";
    private final SharedPreferences preferences;

    Preferences(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean setBlockUrl(final String url) {
        return preferences.edit().putString(BLOCK_URL, url).commit();
    }

    public String getBlockUrl() {
        return preferences.getString(BLOCK_URL, null);
    }
}
