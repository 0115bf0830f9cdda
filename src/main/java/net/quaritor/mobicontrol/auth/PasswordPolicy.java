package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;

import org.jetbrains.annotations.NotNull;

/**
 * Extended password policy class.
 */
public class PasswordPolicy {

    public static final int LOCK_NONE = -1;

    public static final long LOCK_NONE_TIMEOUT = 0;

    /**
     * 60,000 ms per minute.
     */
    public static final long FROM_MINUTES_TO_MILLISECONDS = 1000 * 60;

    /** Default minimum length of the password. */
    private static final int DEFAULT_MIN_PASSWORD = 4;
    /**
     * Used with lookingAt. Needs at least one non-word character and at least one letter or digit
     * anywhere in the text. "abc!" passes, while "abcd" and "!!!!" fail. Underscore is a word
     * character, so it does not count as the non-word character.
     */
    protected static final Pattern COMPLEX = Pattern.compile("(?=.*\\W+)(?=.*[a-zA-Z\\d]).*$");
    /**
     * Used with lookingAt. Needs at least one digit and one ASCII letter anywhere. "abc1" passes
     * and "abcd" fails.
     */
    protected static final Pattern ALPHANUM = Pattern.compile("(?=.*\\d)(?=.*[a-zA-Z])");
    /**
     * Used with matches, so only an all-digit password matches. An empty password does not match.
     */
    protected static final Pattern NUMERIC = Pattern.compile("\\d+");

    /** Maximum number of failed times that the password can be entered in before wiping the device. */
    private int maximumFailedPasswordsForWipe;
    /** Maximum time the device will wait in milliseconds until locking the device itself with no manual action. */
    private long maximumTimeToLock;
    /** Minimum length of the password. */
    private int passwordMinimumLength;
    /** Minimum password quality. */
    private PasswordQuality passwordQuality;
    /** Minimum letters quantity in the password. */
    private int minimumLetters;
    /** Minimum numbers quantity in the password. */
    private int minimumNumbers;
    /** Minimum upper case letters quantity in the password. */
    private int minimumUpperCase;
    /** Minimum lower case letters quantity in the password. */
    private int minimumLowerCase;
    
    private long maximumPasswordAge;

    private int uniquePasswordsBeforeReuse;
    
    /**
     * @param passwordQuality minimum password quality.
     */
    public PasswordPolicy(@NotNull final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * Converts settings value for maximum time to lock to system value.
     *
     * @param settingsMaximumTimeToLock settings value for maximum time to lock, expected in minutes.
     * @return maximum time to lock in system units.
     */
    public static long settingsToSystemMaximumTimeToLock(final float settingsMaximumTimeToLock) {
        // Zero, negative and NaN input all give 0. Positive minutes are scaled and truncated, so
        // 2.5 becomes 150,000 ms.
        long systemMaximumTimeToLock = 0l;
        if (settingsMaximumTimeToLock == 0) {
            systemMaximumTimeToLock = 0;
        }
        else if (settingsMaximumTimeToLock > 0) {
            systemMaximumTimeToLock = (long) (settingsMaximumTimeToLock * FROM_MINUTES_TO_MILLISECONDS);
        }

        return systemMaximumTimeToLock;
    }

    /**
     * Gets value of maximum failed password for wipe.
     *
     * @return the maximumFailedPasswordsForWipe maximum number of failed times that the password can be entered in before wiping the device.
     */
    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    /**
     * Sets value of maximum failed password for wipe.
     *
     * @param maximumFailedPasswordsForWipe
     *            maximum number of failed times that the password can be entered in before wiping the device.
     */
    public void setMaximumFailedPasswordsForWipe(final int maximumFailedPasswordsForWipe) {
        // Accepts -1, 0 and positive values. Anything below -1 throws.
        if (maximumFailedPasswordsForWipe < -1) {
            throw new IllegalArgumentException(
                    "maximumFailedPasswordsForWipe should be positive value.");
        }

        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
    }

    /**
     * Gets value of maximum allowed time to lock in milliseconds.
     *
     * @return the maximum time the device will wait in milliseconds until locking the device itself with no manual action.
     */
    public long getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    /**
     * Sets value of maximum allowed time to lock in milliseconds.
     *
     * @param maximumTimeToLock
     *            maximum time the device will wait in milliseconds until locking the device itself with no manual action.
     */
    public void setMaximumTimeToLock(final long maximumTimeToLock) {
        this.maximumTimeToLock = maximumTimeToLock;
    }

    /**
     * Gets value of password minimum length.
     *
     * @return the minimum length of the password.
     */
    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    /**
     * Sets value of password minimum length.
     *
     * @param passwordMinimumLength
     *            minimum length of the password.
     */
    public void setPasswordMinimumLength(final int passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    /**
     * Gets value of minimum password quality.
     *
     * @return the minimum quality of the password.
     */
    public PasswordQuality getPasswordQuality() {
        return passwordQuality;
    }

    /**
     * Sets value of minimum password quality.
     * @param passwordQuality
     *            minimum quality of the password.
     */
    public void setPasswordQuality(final @NotNull PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }
    
    
    /**
     * Returns the minimum_letters
     *
     * @return the minimum_letters
     */
    public int getMinimumLetters() {
        return minimumLetters;
    }
    
    /**
     * set the minimum letters.
     *
     * @param minimumLetters
     *            the minimumLetters to set
     */
    public void setMinimumLetters(final int minimumLetters) {
        this.minimumLetters = minimumLetters;
    }
    
    /**
     * Returns the minimum_numbers
     *
     * @return the minimum_numbers
     */
    public int getMinimumNumbers() {
        return minimumNumbers;
    }
    
    /**
     * Set the minimum numbers.
     *
     * @param minimumNumbers
     *            the minimumNumbers to set
     */
    public void setMinimumNumbers(final int minimumNumbers) {
        this.minimumNumbers = minimumNumbers;
    }
    
    /**
     * Returns the minimum_upperCase
     *
     * @return the minimum_upperCase
     */
    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }
    
    /**
     * set the minimum upper case letters.
     *
     * @param minimumUpperCase
     *            the minimumUpperCase to set
     */
    public void setMinimumUpperCase(final int minimumUpperCase) {
        this.minimumUpperCase = minimumUpperCase;
    }
    
    /**
     * Returns the minimum_lowerCase
     *
     * @return the minimum_lowerCase
     */
    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }
    
    /**
     * Set the minimum lower case letters.
     *
     * @param minimumLowerCase
     *            the minimumLowerCase to set
     */
    public void setMinimumLowerCase(final int minimumLowerCase) {
        this.minimumLowerCase = minimumLowerCase;
    }

    /**
     * Builds warning text for UI dialogs from the password policy.
     * @param context context to use
     * @return warning text.
     */
    public String getWarningText(final Context context) {
        String sPolicy;

        // Pattern quality gets no length sentence, only the quality display text. Other qualities
        // get the length sentence followed by the quality sentence.
        if (getPasswordQuality() == DefaultPasswordQuality.PATTERN) {
            sPolicy = "";
        }
        else {
            sPolicy = context.getString(R.string.str_passwordpolicydialog_content_length,
                    Integer.valueOf(this.passwordMinimumLength));
        }

        String passwordQualityText = getPasswordQuality().toDisplayString(context);
        sPolicy += getPasswordQuality() == DefaultPasswordQuality.PATTERN ?
                passwordQualityText :
                context.getString(R.string.str_passwordpolicydialog_content_type, passwordQualityText);

        return sPolicy;
    }

    /**
     * Always false in this class.
     */
    public boolean hasSpecialChars() { // Special character patterns are not verified.
        return false;
    }

    /**
     * Checks whether given password complies with current policy.
     *
     * @param password - password to check.
     * @return - <code>true</code> if the given password is satisfying current policy, <code>false</code> otherwise.
     */
    public boolean isPasswordSatisfactory(final CharSequence password) {
        boolean isSuccessfull = true;

        // Quality values not listed fall to default, which leaves the result true.
        switch (getPasswordQuality().getSystemQuality()) {
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                //"Consider password quality sufficient if it is empty or not specified"
                isSuccessfull = password.length() == 0 || (password.length() >= DEFAULT_MIN_PASSWORD);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                isSuccessfull = isPasswordLengthSufficient(password);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                // Rejects all-digit passwords: "1234" fails, "a123" passes if long enough.
                isSuccessfull = !NUMERIC.matcher(password).matches() && isPasswordLengthSufficient(password);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                isSuccessfull = ALPHANUM.matcher(password).lookingAt() && isPasswordLengthSufficient(password);
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                isSuccessfull = COMPLEX.matcher(password).lookingAt() && isPasswordLengthSufficient(password);
                break;

            default:
                break;
        }

        return isSuccessfull;
    }

    /**
     * Returns a description of password insufficiency.
     * @param context context to use
     * @param password password to compare against the current {@link PasswordPolicy}.
     * @return Password policy insufficiency description or <code>null</code> if password is matching the current policy.
     */
    public String getPasswordFailedReason(final Context context, final CharSequence password) {
        String failedReason = null;

        // Follows the same checks as isPasswordSatisfactory, except that here an empty password
        // under UNSPECIFIED or SOMETHING yields a reason.
        switch (this.passwordQuality.getSystemQuality()) {
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                if (TextUtils.isEmpty(password)) {
                    failedReason = context.getString(R.string.password_cannot_be_empty);
                }
                else if (password.length() < DEFAULT_MIN_PASSWORD) {
                    failedReason = context.getString(R.string.password_requires_at_least_n_symbols, DEFAULT_MIN_PASSWORD);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                if (!isPasswordLengthSufficient(password)) {
                    failedReason = context.getString(R.string.password_requires_at_least_n_numbers, this.passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                // Declared in this case but scoped to the whole switch block, so the later cases
                // reassign it.
                boolean isValid = !NUMERIC.matcher(password).matches() && isPasswordLengthSufficient(password);
                if (!isValid) {
                    failedReason = context.getString(R.string.password_requires_at_least_n_characters, this.passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                isValid = ALPHANUM.matcher(password).lookingAt() && isPasswordLengthSufficient(password);
                if (!isValid) {
                    failedReason = context.getString(R.string.password_requires_at_least_n_alnum_characters, this.passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                isValid = COMPLEX.matcher(password).lookingAt() && isPasswordLengthSufficient(password);
                if (!isValid) {
                    failedReason = context.getString(R.string.password_requires_at_least_n_chars_and_be_complex, this.passwordMinimumLength);
                }
                break;
            default:
                break;
        }

        return failedReason;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Only wipe count, lock time, minimum length and quality are printed.
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordPolicy");
        sb.append("{maximumFailedPasswordsForWipe=").append(maximumFailedPasswordsForWipe);
        sb.append(", maximumTimeToLock=").append(maximumTimeToLock);
        sb.append(", passwordMinimumLength=").append(passwordMinimumLength);
        sb.append(", passwordQuality=").append(passwordQuality);
        sb.append('}');
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;
        // The same instance leaves isEqual true.
        if (this == o) {
        }
        else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        }
        else {
            PasswordPolicy policy = (PasswordPolicy) o;
            if (this.maximumFailedPasswordsForWipe != policy.maximumFailedPasswordsForWipe) {
                isEqual =false;
            }
            else if (maximumTimeToLock != policy.maximumTimeToLock) {
                isEqual =false;
            }
            else if (minimumLetters != policy.minimumLetters) {
                isEqual =false;
            }
            else if (minimumLowerCase != policy.minimumLowerCase) {
                isEqual =false;
            }
            else if (minimumNumbers != policy.minimumNumbers) {
                isEqual =false;
            }
            else if (minimumUpperCase != policy.minimumUpperCase) {
                isEqual =false;
            }
            else if (passwordMinimumLength != policy.passwordMinimumLength) {
                isEqual =false;
            }
            else if (getPasswordQuality() instanceof DefaultPasswordQuality && getPasswordQuality() != policy.getPasswordQuality()) {
                isEqual =false;
            }
            else if (getPasswordQuality() instanceof AlphanumericPasswordQuality && !getPasswordQuality().equals(policy.getPasswordQuality())) {
                isEqual =false;
            }
        }
        return isEqual;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = this.maximumFailedPasswordsForWipe;
        // Folds the long into an int by XOR of its high and low halves.
        result = 31 * result + (int)(maximumTimeToLock ^ (maximumTimeToLock >>> 32));
        result = 31 * result + this.passwordMinimumLength;
        result = 31 * result + minimumLetters;
        result = 31 * result + minimumNumbers;
        result = 31 * result + minimumUpperCase;
        result = 31 * result + minimumLowerCase;
        result = 31 * result + (passwordQuality == null ? 0: passwordQuality.hashCode());
        return result;
    }

    /**
     * Checks whether password has sufficient length.
     *
     * @param password - password to check.
     * @return <code>true</code> if password has sufficient length, <code>false</code> - otherwise.
     */
    protected boolean isPasswordLengthSufficient(final CharSequence password) {
        // A minimum of zero or below disables the check. With a minimum of 6, "abcde" fails.
        return this.passwordMinimumLength <= 0 || this.passwordMinimumLength <= password.length();
    }

	/**
	 * Get unique password before reuse
	 *
	 * @return the uniquePasswordsBeforeReuse
	 */
	public int getUniquePasswordsBeforeReuse()
	{
		return uniquePasswordsBeforeReuse;
	}

	/**
	 * Set unique password before reuse
	 *
	 * @param uniquePasswordsBeforeReuse the uniquePasswordsBeforeReuse to set
	 */
	public void setUniquePasswordsBeforeReuse(int uniquePasswordsBeforeReuse)
	{
		this.uniquePasswordsBeforeReuse = uniquePasswordsBeforeReuse;
	}

	/**
	 * Get maximum password age
	 *
	 * @return the maximumPasswordAge
	 */
	public long getMaximumPasswordAge()
	{
		return maximumPasswordAge;
	}

	/**
	 * Set maximum password age
	 *
	 * @param maximumPasswordAge the maximumPasswordAge to set
	 */
	public void setMaximumPasswordAge(long maximumPasswordAge)
	{
		this.maximumPasswordAge = maximumPasswordAge;
	}
}
