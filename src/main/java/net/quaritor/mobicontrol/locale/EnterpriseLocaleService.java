/*
 * LocaleManager implementation that switches the device language through reflection on
 * android.app.ActivityManagerNative. setLocale wraps changeLocale and turns any exception into a
 * logged false return. changeLocale first checks the code against the language codes of the
 * available locales. It then gets the default object from ActivityManagerNative, reads its
 * Configuration, marks the configuration as user-set with a language-only Locale, and writes it
 * back.
 */
package net.quaritor.mobicontrol.locale;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.logging.Logger;

public class EnterpriseLocaleService implements LocaleManager {

    private final Logger logger;

    @Inject
    public EnterpriseLocaleService(Logger logger) {
        this.logger = logger;
    }

    @Override
    public boolean setLocale(String locale) {
        boolean result = true;
        try {
            changeLocale(locale);
        } catch (Exception e) {
            logger.error("[EnterpriseLocaleService][setLocale] Failed to set locale", e);
            result = false;
        }
        return result;
    }


    private static void changeLocale(final String targetLocaleAsString)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            NoSuchFieldException, LocaleServiceException {
        // Only the language part of each locale is collected, lowercased. So "EN" passes when an
        // "en" locale exists, but a code with a region such as "en_US" becomes "en_us", never
        // matches, and is rejected.
        List<String> supportedLocales = new ArrayList<String>();
        for (Locale locale : Locale.getAvailableLocales()) {
            supportedLocales.add(locale.getLanguage().toLowerCase());
        }
        // A null or empty code throws LocaleServiceException before any reflection, which
        // setLocale reports as false.
        if (TextUtils.isEmpty(targetLocaleAsString) || !supportedLocales.contains(targetLocaleAsString.toLowerCase())) {
            throw new LocaleServiceException();
        }

        // A missing class raises ClassNotFoundException, which setLocale also turns into false.
        final Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");

        final Object defaultLocale = getDefaultLocale(activityManagerNative);
        final Configuration configuration = getConfiguration(defaultLocale, activityManagerNative);

        modifyConfigurationToUseTargetLocale(configuration, targetLocaleAsString);
        changeLocaleConfiguration(defaultLocale, configuration, activityManagerNative);
    }

    private static void changeLocaleConfiguration(final Object defaultLocale, final Configuration configuration, final Class<?> activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The method is looked up on the runtime class of the object returned by getDefault, not
        // on ActivityManagerNative; getConfiguration below does the same.
        final Method updateConfiguration = defaultLocale.getClass().getMethod("updateConfiguration", Configuration.class);
        updateConfiguration.setAccessible(true);
        updateConfiguration.invoke(defaultLocale, configuration);
    }

    private static void modifyConfigurationToUseTargetLocale(final Configuration configuration, final String targetLocaleAsString)
            throws NoSuchFieldException, IllegalAccessException {
        // userSetLocale is set reflectively as a public field, so getField throws
        // NoSuchFieldException if Configuration has no such field.
        configuration.getClass().getField("userSetLocale").setBoolean(configuration, true);
        // Builds a language-only Locale; no country is set even if one were supplied.
        configuration.locale = new Locale(targetLocaleAsString);
    }


    private static Configuration getConfiguration(final Object defaultLocale, final Class<?> activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Method getConfiguration = defaultLocale.getClass().getMethod("getConfiguration");
        getConfiguration.setAccessible(true);
        final Configuration configuration = (Configuration) getConfiguration.invoke(defaultLocale);
        return configuration;
    }

    private static Object getDefaultLocale(final Class<?> activityManagerNative)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getDefault is static, so the class object passed to invoke is ignored as the receiver.
        final Method getDefault = activityManagerNative.getMethod("getDefault");
        getDefault.setAccessible(true);
        final Object defaultLocale = getDefault.invoke(activityManagerNative);
        return defaultLocale;
    }
}
