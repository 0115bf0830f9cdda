/*
 * Static utility that parses a code such as "de-DE", "fr_CA" or "en" into a Locale and rejects it
 * unless it equals one of the available locales. It then applies the locale by the same reflective
 * route on android.app.ActivityManagerNative: get the default object, read its Configuration, set
 * userSetLocale and the locale, and write the Configuration back. The code is parsed twice, once
 * in changeLocale for validation and again when the Configuration is modified, so both parses must
 * keep using DELIMITERS.
 */
package net.quaritor.mobicontrol.locale;

import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.MobiControlException;

public final class LocaleService {

    /**
     * Hyphen, underscore and comma each separate tokens. StringTokenizer returns no empty tokens,
     * so "en--US" yields "en" and "US".
     */
    public static final String DELIMITERS = "-_,";

    private LocaleService() {
    }

    public static void changeLocale(final String targetLocaleAsString)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            NoSuchFieldException, LocaleServiceException, IllegalLocaleMobiControlException {
        // Whole Locale objects are compared, so "en_US" passes only if that language and country
        // pair is available, and a bare "en" only if a language-only locale is.
        final List<Locale> supportedLocales = Arrays.asList(Locale.getAvailableLocales());

        Locale targetLocale = null;
        // A null code raises NullPointerException from StringTokenizer rather than
        // IllegalLocaleMobiControlException.
        final StringTokenizer stringTokenizer = new StringTokenizer(targetLocaleAsString, DELIMITERS);

        if (stringTokenizer.hasMoreTokens()) {
            final String language = stringTokenizer.nextToken();

            // Only the first two tokens count: "en_US_POSIX" becomes language "en" with country
            // "US", and the third token is dropped.
            if (stringTokenizer.hasMoreTokens()) {
                final String country = stringTokenizer.nextToken();
                targetLocale = new Locale(language, country);
            } else {
                targetLocale = new Locale(language);
            }
        }

        // targetLocale stays null when the code has no tokens, such as "" or "-,", and that case
        // is rejected like an unavailable locale.
        if (targetLocale == null || !supportedLocales.contains(targetLocale)) {
            throw new IllegalLocaleMobiControlException();
        }

        final Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");

        final Object defaultLocale = getDefaultLocale(activityManagerNative);
        final Configuration configuration = getConfiguration(defaultLocale, activityManagerNative);

        // The raw string is passed, not targetLocale, so the Configuration gets a Locale rebuilt
        // by the same two-token parse.
        modifyConfigurationToUseTargetLocale(configuration, targetLocaleAsString);
        changeLocaleConfiguration(defaultLocale, configuration, activityManagerNative);
    }

    private static void changeLocaleConfiguration(final Object defaultLocale, final Configuration configuration, final Class activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Methods here are looked up on ActivityManagerNative itself and invoked on the default
        // object. That object must therefore be an instance of the class, or invoke throws
        // IllegalArgumentException.
        final Method updateConfiguration = activityManagerNative.getMethod("updateConfiguration", Configuration.class);
        updateConfiguration.setAccessible(true);
        updateConfiguration.invoke(defaultLocale, configuration);
    }

    private static void modifyConfigurationToUseTargetLocale(final Configuration configuration, final String targetLocaleAsString)
            throws NoSuchFieldException, IllegalAccessException {
        configuration.getClass().getField("userSetLocale").setBoolean(configuration, true);
        final StringTokenizer stringTokenizer = new StringTokenizer(targetLocaleAsString, DELIMITERS);
        final String language = stringTokenizer.nextToken();
        configuration.locale = stringTokenizer.hasMoreTokens()
                ? new Locale(language, stringTokenizer.nextToken())
                : new Locale(language);
    }


    private static Configuration getConfiguration(final Object defaultLocale, final Class activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Method getConfiguration = activityManagerNative.getMethod("getConfiguration");
        getConfiguration.setAccessible(true);
        final Configuration configuration = (Configuration) getConfiguration.invoke(defaultLocale);
        return configuration;
    }

    private static Object getDefaultLocale(final Class<?> activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Method getDefault = activityManagerNative.getMethod("getDefault");
        getDefault.setAccessible(true);
        final Object defaultLocale = getDefault.invoke(activityManagerNative);
        return defaultLocale;
    }

    /**
     * Thrown by changeLocale when the code has no tokens or matches no available locale.
     */
    public static final class IllegalLocaleMobiControlException extends MobiControlException {

    }
}
