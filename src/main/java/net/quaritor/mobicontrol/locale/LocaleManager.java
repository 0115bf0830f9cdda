package net.quaritor.mobicontrol.locale;

/**
 * Implemented by EnterpriseLocaleService, which turns every failure into false.
 */
public interface LocaleManager {

    /**
     * Set device locale according to the locale code.
     * Language code e.g. "en" for English, "de" for German etc
     *
     * @param localeCode
     *         code of the locale to set, e.g. "en" for English, "fi" for Finnish etc
     * @return true if change was successful, false otherwise
     */
    boolean setLocale(String localeCode);
}
