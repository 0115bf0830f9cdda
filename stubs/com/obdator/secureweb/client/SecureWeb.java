package com.obdator.secureweb.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the web filter SDK's client (com.obdator, outside code): the filter's block page,
 * blocked categories and allow list, kept in the app's shared preferences where the filtering
 * browser reads them. There is no browser service to authenticate with, so a registered client
 * is refreshed at once.
 */
public final class SecureWeb {
    private static final String PREFERENCES = "com.obdator.secureweb";

    private SecureWeb() {
    }

    public static void register(final Context context, final CallbacksSecureWeb callbacks) {
        callbacks.onRefresh();
    }

    public static void unRegister(final Context context) {
        // Nothing stays registered.
    }

    public static Preferences getPreferences(final Context context) {
        return new Preferences(preferences(context));
    }

    public static CategoryList getCategoryList(final Context context) {
        return new CategoryList(preferences(context));
    }

    public static IgnoredUrlList getIgnoredUrlList(final Context context) {
        return new IgnoredUrlList(preferences(context));
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
