/*
 * Builds a password policy from the values saved in the "Auth" settings section, and cleanup can
 * delete that section. read starts from the policy returned by createDefault(). It overwrites each
 * field with the stored value, or with a fixed fallback when the key is absent. Quality gets extra
 * handling: when no length, wipe limit or lock time is found, it is forced back to UNSPECIFIED,
 * whatever quality value is stored.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Abstract base class for persisting password policy data.
 */
public abstract class BasePasswordPolicyStorage implements PasswordPolicyStorage {
    /**
     * Every key sits in the "Auth" section, so cleanup removes all of them in one call.
     */
    @VisibleForTesting
    static final StorageKey PASSWORD_QUALITY_KEY = StorageKey.forSectionAndKey("Auth", "PWQ");
    @VisibleForTesting
    static final StorageKey PASSWORD_MINIMUM_LENGTH_KEY = StorageKey.forSectionAndKey("Auth", "PWML");
    @VisibleForTesting
    static final StorageKey MAXIMUM_FAILS_WIPE_KEY = StorageKey.forSectionAndKey("Auth", "MFPWFW");
    @VisibleForTesting
    static final StorageKey MAXIMUM_TIME_KEY = StorageKey.forSectionAndKey("Auth", "ITO");
    @VisibleForTesting
    static final StorageKey MIN_LETTER_CHARS = StorageKey.forSectionAndKey("Auth", "MinLetterChars");
    @VisibleForTesting
    static final StorageKey MIN_NUMERIC_CHARS = StorageKey.forSectionAndKey("Auth", "MinNumericChars");
    @VisibleForTesting
    static final StorageKey MIN_LOWERCASE = StorageKey.forSectionAndKey("Auth", "MinLowerChars");
    @VisibleForTesting
    static final StorageKey MIN_UPPERCASE = StorageKey.forSectionAndKey("Auth", "MinUpperChars");
    static final StorageKey MAXIMUM_PASSWORD_AGE_KEY = StorageKey.forSectionAndKey("Auth", "MPA");
    static final StorageKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = StorageKey.forSectionAndKey("Auth",
            "UPBR");

    private final SettingsStorage settingsStorage;
    private final PasswordQualityManager passwordQualityManager;

    protected BasePasswordPolicyStorage(final SettingsStorage settingsStorage,
                                        final PasswordQualityManager passwordQualityManager) {
        this.settingsStorage = settingsStorage;
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    public PasswordPolicy read() {
        PasswordPolicy passwordPolicy = createDefault();
        // -1 stands for "not stored". The value is copied into the policy only when it is zero or
        // above, so a missing key or a stored negative value keeps the default policy's wipe
        // limit.
        int maximumFailedPasswords = readIntValueOrDefault(MAXIMUM_FAILS_WIPE_KEY, -1);
        if (maximumFailedPasswords > -1) {
            passwordPolicy.setMaximumFailedPasswordsForWipe(maximumFailedPasswords);
        }

        final float rawMaximumTimeToLock = readFloatValueOrDefault(MAXIMUM_TIME_KEY, -1F);
        // The -1F fallback also goes through this conversion. The quality reset below treats a
        // converted result of 0 as "no lock time configured".
        final long maximumTimeToLock = PasswordPolicy.settingsToSystemMaximumTimeToLock(rawMaximumTimeToLock);
        passwordPolicy.setMaximumTimeToLock(maximumTimeToLock);
        final int passwordMinimumLength = readIntValueOrDefault(PASSWORD_MINIMUM_LENGTH_KEY, 0);
        passwordPolicy.setPasswordMinimumLength(passwordMinimumLength);

        // we need to consider the unspecified case separately
        final int defaultQuality = DefaultPasswordQuality.UNSPECIFIED.getSettingsQuality();
        // The UNSPECIFIED settings code, -1, is the fallback when no quality key is stored.
        int passwordQuality = readIntValueOrDefault(PASSWORD_QUALITY_KEY, defaultQuality);

        // ensure that we do not apply 'something' quality if we do not have anything in the settings
        if (passwordMinimumLength == 0 && maximumFailedPasswords == -1 && maximumTimeToLock == 0) {
            // Example: the stored quality is 0 (ALPHANUMERIC), the length is 0, there is no wipe
            // key, and the lock time converts to 0. The quality then becomes -1 (UNSPECIFIED), so
            // no quality requirement is applied.
            passwordQuality = defaultQuality;
        }

        // The quality manager maps the integer settings code to a PasswordQuality instance.
        final PasswordQuality quality = getPasswordQualityManager().fromSettings(passwordQuality);
        passwordPolicy.setPasswordQuality(quality);
        // The character-class minimums, the history count and the maximum age fall back to 0 when
        // their keys are absent.
        passwordPolicy.setMinimumLetters(readIntValueOrDefault(MIN_LETTER_CHARS, 0));
        passwordPolicy.setMinimumNumbers(readIntValueOrDefault(MIN_NUMERIC_CHARS, 0));
        passwordPolicy.setMinimumLowerCase(readIntValueOrDefault(MIN_LOWERCASE, 0));
        passwordPolicy.setMinimumUpperCase(readIntValueOrDefault(MIN_UPPERCASE, 0));
        passwordPolicy.setUniquePasswordsBeforeReuse(readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0));
        passwordPolicy.setMaximumPasswordAge(readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0));

        return passwordPolicy;
    }

    @Override
    public void cleanup() {
        // This deletes every key in the section, including any key that read does not use.
        settingsStorage.deleteSection("Auth");
    }

    protected int readIntValueOrDefault(final StorageKey key, final int defaultValue) {
        // Returns defaultValue when getInteger() yields no value for the key. The float helper
        // below works the same way.
        return settingsStorage.getValue(key).getInteger().or(defaultValue);
    }

    protected float readFloatValueOrDefault(final StorageKey key, final float defaultValue) {
        return settingsStorage.getValue(key).getFloat().or(defaultValue);
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }
}
