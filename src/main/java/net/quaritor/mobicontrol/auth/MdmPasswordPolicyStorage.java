/*
 * Reads the extended password policy from settings storage. The base read supplies the common
 * fields. This class then overlays the special-character minimum, maximum age, reuse history, the
 * CAC and visibility flags, sequence limits and minimum change length. Each overlaid value
 * defaults to 0 when missing. The cast in read requires the base read to yield an
 * MdmPasswordPolicy; createDefault here supplies that type.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class MdmPasswordPolicyStorage extends BasePasswordPolicyStorage {
    @VisibleForTesting
    static final StorageKey MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY = StorageKey.forSectionAndKey("Auth", "MNAN");
    @VisibleForTesting
    static final StorageKey CAC_AUTH_KEY = StorageKey.forSectionAndKey("Auth", "CacAuth");
    static final StorageKey MINIMUM_CHANGE_LENGTH = StorageKey.forSectionAndKey("Auth", "MinChangeLength");
    static final StorageKey PWD_VISIBILITY_ENABLED = StorageKey.forSectionAndKey("Auth", "PwdVisibilityEnabled");
    static final StorageKey MAX_CHAR_SEQUENCE_LENGTH = StorageKey.forSectionAndKey("Auth", "MaxCharSeqLength");
    static final StorageKey MAX_NUMERIC_SEQUENCE_LENGTH = StorageKey.forSectionAndKey("Auth", "MaxNumericSeqLength");

    @Inject
    MdmPasswordPolicyStorage(
            final SettingsStorage settingsStorage,
            final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy read() {
        final MdmPasswordPolicy passwordPolicy = (MdmPasswordPolicy) super.read();

        // A missing value gives 0, meaning no special-character requirement.
        final int minimumNonAlphanumericNumber = readIntValueOrDefault(MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, 0);
        passwordPolicy.setMinimumNonAlphanumericNumber(minimumNonAlphanumericNumber);

        // The quality is adjusted only after the minimum is set, because hasSpecialChars depends
        // on it; reversing the order would adjust against a stale minimum.
        final PasswordQuality quality = getPasswordQualityManager().adjustPasswordQuality(passwordPolicy.getPasswordQuality(), passwordPolicy.hasSpecialChars());
        passwordPolicy.setPasswordQuality(quality);
        // These two keys are inherited from the base storage.
        final int maximumPasswordAge = readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0);
        passwordPolicy.setMaximumPasswordAge(maximumPasswordAge);
        final int uniquePasswordsBeforeReuse = readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0);
        passwordPolicy.setUniquePasswordsBeforeReuse(uniquePasswordsBeforeReuse);

        // Flags are stored as integers, and only exactly 1 counts as enabled; 2 or -1 read as
        // false.
        passwordPolicy.setCacAuthenticationEnabled(readIntValueOrDefault(CAC_AUTH_KEY, 0) == 1);

        passwordPolicy.setMaximumCharSequenceLength(readIntValueOrDefault(MAX_CHAR_SEQUENCE_LENGTH, 0));
        passwordPolicy.setMaximumNumericSequenceLength(readIntValueOrDefault(MAX_NUMERIC_SEQUENCE_LENGTH, 0));

        passwordPolicy.setMinimumChangeLength(readIntValueOrDefault(MINIMUM_CHANGE_LENGTH, 0));

        passwordPolicy.setPasswordVisibilityEnabled(readIntValueOrDefault(PWD_VISIBILITY_ENABLED, 0) == 1);

        return passwordPolicy;
    }

    @Override
    public PasswordPolicy createDefault() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
