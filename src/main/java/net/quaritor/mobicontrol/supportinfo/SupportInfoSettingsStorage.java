/*
 * Reads the support contact details (company name, support phone, support email, support-info
 * version and company icon path) from the shared settings storage. All five values live under one
 * section, and each getter looks up its fixed key on demand rather than caching anything. When a
 * value is absent, the getter returns null.
 */
package net.quaritor.mobicontrol.supportinfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.FileUtils;

@Singleton
public class SupportInfoSettingsStorage {
    public static final String SECTION_SUPPORT_INFO = "SupportInfo";

    /**
     * The key names are public, while the StorageKey objects built from them stay private to this
     * class.
     */
    public static final String KEY_NAME_COMPANY_NAME = "CompanyName";
    public static final String KEY_NAME_SUPPORT_PHONE = "SupportPHONE";
    public static final String KEY_NAME_SUPPORT_EMAIL = "SupportEmail";
    public static final String KEY_NAME_SUPPORT_VERSION = "SupportInfoVersion";
    public static final String KEY_NAME_ICON_PATH = "CompanyIcon";

    /**
     * Each key pairs the shared section name with one key name, so all lookups resolve within the
     * same section.
     */
    private static final StorageKey KEY_COMPANY_NAME =
            StorageKey.forSectionAndKey(SECTION_SUPPORT_INFO, KEY_NAME_COMPANY_NAME);
    private static final StorageKey KEY_SUPPORT_PHONE =
            StorageKey.forSectionAndKey(SECTION_SUPPORT_INFO, KEY_NAME_SUPPORT_PHONE);
    private static final StorageKey KEY_SUPPORT_EMAIL =
            StorageKey.forSectionAndKey(SECTION_SUPPORT_INFO, KEY_NAME_SUPPORT_EMAIL);
    private static final StorageKey KEY_ICON_PATH =
            StorageKey.forSectionAndKey(SECTION_SUPPORT_INFO, KEY_NAME_ICON_PATH);
    private static final StorageKey KEY_SUPPORT_VERSION =
            StorageKey.forSectionAndKey(SECTION_SUPPORT_INFO, KEY_NAME_SUPPORT_VERSION);

    private final SettingsStorage settingsStorage;

    @Inject
    public SupportInfoSettingsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * The getString().orNull() chain turns a missing or non-string entry into null, so callers
     * must null-check every getter's result.
     */
    public String getCompanyName() {
        return settingsStorage.getValue(KEY_COMPANY_NAME).getString().orNull();
    }

    public String getSupportPhone() {
        return settingsStorage.getValue(KEY_SUPPORT_PHONE).getString().orNull();
    }

    public String getSupportEmail() {
        return settingsStorage.getValue(KEY_SUPPORT_EMAIL).getString().orNull();
    }

    public String getSupportVersion() {
        return settingsStorage.getValue(KEY_SUPPORT_VERSION).getString().orNull();
    }

    public String getCompanyIconPath() {
        // The raw stored path is read first, so a missing entry can be passed through as null
        // instead of being normalised.
        String iconPath = settingsStorage.getValue(KEY_ICON_PATH).getString().orNull();

        // Normalisation through FileUtils.makeProperUnixPath runs only when a path exists; an
        // absent icon path returns null.
        return (iconPath != null) ? FileUtils.makeProperUnixPath(iconPath) : null;
    }
}
