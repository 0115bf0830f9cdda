package com.obdator.secureweb.client;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the web filter SDK's allow list (com.obdator, outside code): URLs never blocked,
 * each with whether its whole domain is allowed.
 */
public class IgnoredUrlList {
    private static final String URLS = "ignored_urls";
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    IgnoredUrlList(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int size() {
        return urls().size();
    }

    public String get(final int index) {
        return urls().get(index)[0];
    }

    /**
     * False when the URL is in the list already.
     */
    public boolean insert(final String url, final boolean domainIncluded) {
        final List<String[]> urls = urls();
        for (final String[] entry : urls) {
            if (entry[0].equals(url)) {
                return false;
            }
        }
        urls.add(new String[]{url, String.valueOf(domainIncluded)});
        return save(urls);
    }

    public boolean delete(final int index) {
        final List<String[]> urls = urls();
        urls.remove(index);
        return save(urls);
    }

    private List<String[]> urls() {
        final String json = preferences.getString(URLS, null);
        return json == null ? new ArrayList<String[]>() : new ArrayList<>(Arrays.asList(GSON.fromJson(json, String[][].class)));
    }

    private boolean save(final List<String[]> urls) {
        return preferences.edit().putString(URLS, GSON.toJson(urls)).commit();
    }
}
