/*
 * Extends the base password policy with extra limits: a minimum count of special characters, a CAC
 * flag, character and numeric sequence limits, password visibility and minimum change length.
 * Special characters are counted by a regex over single punctuation marks. That count is checked
 * only when the system quality is COMPLEX and the minimum is above zero. In other cases validation
 * falls back to the base rules. equals and hashCode cover these fields plus maximum age and reuse
 * history.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.common.R;

public class MdmPasswordPolicy  extends PasswordPolicy {

    /**
     * Each alternative matches one character, so every match counts one symbol. "a!b@" counts 2,
     * while space, underscore, '<', '>' and '=' are not listed and count 0.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("~|`|!|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|\\\"|,|\\.|/|\\?|\\||\\\\");
    /**
     * Zero means no special-character requirement, because hasSpecialChars then returns false.
     */
    private int minimumNonAlphanumericNumber;
    private boolean cacAuthenticationEnabled;
    private int maximumCharSequenceLength;
    private boolean passwordVisibilityEnabled;
    private int minimumChangeLength;
    private int maximumNumericSequenceLength;

    public MdmPasswordPolicy(final PasswordQuality qualityLevel) {
        super(qualityLevel);
    }

    /**
     * Returns the minimumNonAlphanumericNumber.
     *
     * @return the minimumNonAlphanumericNumber.
     */
    public int getMinimumNonAlphanumericNumber() {
        return minimumNonAlphanumericNumber;
    }

    /**
     * Sets the minimumNonAlphanumericNumber.
     *
     * @param minimumNonAlphanumericNumber the minimum number.
     */
    public void setMinimumNonAlphanumericNumber(final int minimumNonAlphanumericNumber) {
        this.minimumNonAlphanumericNumber = minimumNonAlphanumericNumber;
    }

    public boolean isCacAuthenticationEnabled() {
        return cacAuthenticationEnabled;
    }

    public void setCacAuthenticationEnabled(final boolean cacAuthenticationEnabled) {
        this.cacAuthenticationEnabled = cacAuthenticationEnabled;
    }

    @Override
    public String getWarningText(final Context context) {
        String warningText = super.getWarningText(context);

        // The special-character line is added only for qualities that can hold symbols and only
        // when a minimum is set.
        if(getPasswordQuality() != DefaultPasswordQuality.PATTERN  &&
                getPasswordQuality() != DefaultPasswordQuality.NUMERIC &&
                getPasswordQuality() != DefaultPasswordQuality.ALPHABETIC) {
            if (minimumNonAlphanumericNumber != 0) {
                warningText += context.getString(R.string.str_password_quality_complex_chars, minimumNonAlphanumericNumber);
            }
        }
        return warningText;
    }

    public int getMaximumCharSequenceLength() {
        return maximumCharSequenceLength;
    }

    public void setMaximumCharSequenceLength(final int maximumCharSequenceLength) {
        this.maximumCharSequenceLength = maximumCharSequenceLength;
    }

    public boolean isPasswordVisibilityEnabled() {
        return passwordVisibilityEnabled;
    }

    public void setPasswordVisibilityEnabled(final boolean passwordVisibilityEnabled) {
        this.passwordVisibilityEnabled = passwordVisibilityEnabled;
    }

    public int getMinimumChangeLength() {
        return minimumChangeLength;
    }

    public void setMinimumChangeLength(final int minimumChangeLength) {
        this.minimumChangeLength = minimumChangeLength;
    }

    public int getMaximumNumericSequenceLength() {
        return maximumNumericSequenceLength;
    }

    public void setMaximumNumericSequenceLength(final int maximumNumericSequenceLength) {
        this.maximumNumericSequenceLength = maximumNumericSequenceLength;
    }

    /**
     * Determines if the given {@link Object} is equals to this {@code PasswordPolicy}.
     *
     * @param o The object to check equality for.
     * @return {@code true} if the object is equals to this {@code PasswordPolicy}. {@code false} otherwise.
     */
    @Override
    public boolean equals(final Object o) {
        // Starts true so that comparing an object with itself returns equal without checking any
        // fields.
        boolean isEqual = true;
        if (this != o) {
            // getClass rather than instanceof keeps a subclass instance from equaling this one;
            // super.equals checks the base fields first.
            if (o == null || getClass() != o.getClass() || !super.equals(o)) {
                isEqual = false;
            } else {
                MdmPasswordPolicy that = (MdmPasswordPolicy) o;
                if (cacAuthenticationEnabled != that.cacAuthenticationEnabled) {
                    isEqual = false;
                } else if (maximumCharSequenceLength != that.maximumCharSequenceLength) {
                    isEqual = false;
                } else if (maximumNumericSequenceLength != that.maximumNumericSequenceLength) {
                    isEqual = false;
                } else if (getMaximumPasswordAge() != that.getMaximumPasswordAge()) {
                    isEqual = false;
                } else if (minimumChangeLength != that.minimumChangeLength) {
                    isEqual = false;
                } else if (minimumNonAlphanumericNumber != that.minimumNonAlphanumericNumber) {
                    isEqual = false;
                } else if (passwordVisibilityEnabled != that.passwordVisibilityEnabled) {
                    isEqual = false;
                } else if (getUniquePasswordsBeforeReuse() != that.getUniquePasswordsBeforeReuse()) {
                    isEqual = false;
                } else if (cacAuthenticationEnabled != that.cacAuthenticationEnabled) {
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + minimumNonAlphanumericNumber;
        // Folds the long age into an int by XOR-ing its high and low halves, matching the age
        // comparison in equals.
        result = 31 * result + (int) (getMaximumPasswordAge() ^ (getMaximumPasswordAge() >>> 32));
        result = 31 * result + getUniquePasswordsBeforeReuse();
        result = 31 * result + minimumChangeLength;
        result = 31 * result + (passwordVisibilityEnabled ? 1 : 0 );
        result = 31 * result + maximumCharSequenceLength;
        result = 31 * result + maximumNumericSequenceLength;
        result = 31 * result + (cacAuthenticationEnabled ? 1 : 0);
        return result;
    }

    @Override
    public boolean hasSpecialChars() {
        return getMinimumNonAlphanumericNumber() > 0;
    }

    @Override
    public String getPasswordFailedReason(final Context context, final CharSequence password) {
        String errorMessage = null;

        // Only COMPLEX quality with a positive minimum takes this branch; everything else uses the
        // base message.
        if ((getPasswordQuality().getSystemQuality() == android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) && hasSpecialChars()) {
            final Matcher alphanumMatcher = ALPHANUM.matcher(password);
            // A password passes this check only if it matches the inherited ALPHANUM pattern and
            // also meets the length check.
            final boolean alphanumericMatches = alphanumMatcher.matches() && isPasswordLengthSufficient(password);

            if (!alphanumericMatches) {
                errorMessage = context.getString(R.string.password_requires_at_least_n_alnum_characters, getPasswordMinimumLength());
            }

            int actualSpecialChars = countSpecialChars(password);

            // This message replaces the alphanumeric one, so only the last failing rule is
            // reported; null means both passed. For "abc" with a minimum of 2, the count is 0 and
            // the special-character message is returned.
            if (actualSpecialChars < getMinimumNonAlphanumericNumber()) {
                errorMessage = context.getString(R.string.password_requires_at_least_n_special_characters, getMinimumNonAlphanumericNumber());
            }
        } else {
            errorMessage = super.getPasswordFailedReason(context, password);
        }

        return errorMessage;
    }

    @Override
    public boolean isPasswordSatisfactory(final CharSequence password) {
        // The base verdict is ANDed with the special-character check, so this override can only
        // turn a pass into a fail. With a minimum of 2, "P@ss!" counts 2 and keeps its verdict.
        boolean satisfied = super.isPasswordSatisfactory(password);

        if (getPasswordQuality().getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX && hasSpecialChars()) {
            final int actualSpecialChar = countSpecialChars(password);
            satisfied &= actualSpecialChar >= getMinimumNonAlphanumericNumber();
        }

        return satisfied;
    }

    /**
     * Counts successive non-overlapping matches, which equals the number of listed symbols in the
     * password.
     */
    private static int countSpecialChars(final CharSequence password) {
        final Matcher m = SPECIAL_CHARS.matcher(password);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }
}
