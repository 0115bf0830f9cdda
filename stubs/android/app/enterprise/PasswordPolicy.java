package android.app.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

/** Stand-in for the maker's password policy (android.app.enterprise.PasswordPolicy): the rules beyond the platform's, kept in {@link EnterpriseState}; reboot goes to the power manager. */
public class PasswordPolicy {
    private final EnterpriseState state;

    PasswordPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean setMaximumCharacterSequenceLength(final int value) {
        return state.put("password.maxCharacterSequence", value);
    }

    public int getMaximumCharacterSequenceLength() {
        return state.number("password.maxCharacterSequence", 0);
    }

    public boolean setMaximumNumericSequenceLength(final int value) {
        return state.put("password.maxNumericSequence", value);
    }

    public int getMaximumNumericSequenceLength() {
        return state.number("password.maxNumericSequence", 0);
    }

    public boolean setMinimumCharacterChangeLength(final int value) {
        return state.put("password.minCharacterChange", value);
    }

    public int getMinimumCharacterChangeLength() {
        return state.number("password.minCharacterChange", 0);
    }

    public boolean setPasswordVisibilityEnabled(final boolean value) {
        return state.put("password.visible", value);
    }

    public boolean isPasswordVisibilityEnabled() {
        return state.flag("password.visible", true);
    }

    public boolean setScreenLockPatternVisibilityEnabled(final boolean value) {
        return state.put("password.patternVisible", value);
    }

    public boolean isScreenLockPatternVisibilityEnabled() {
        return state.flag("password.patternVisible", true);
    }

    public void setMinPasswordComplexChars(final ComponentName admin, final int count) {
        state.put("password.minComplexChars", count);
    }
    public int getMinPasswordComplexChars(final ComponentName admin) {
        return state.number("password.minComplexChars", 0);
    }
    /** days; 0 for never. */
    public void setPasswordExpires(final ComponentName admin, final int days) {
        if (days < 0) {
            throw new IllegalArgumentException("days must not be negative: " + days);
        }
        state.put("password.expires", days);
    }
    public int getPasswordExpires(final ComponentName admin) {
        return state.number("password.expires", 0);
    }
    public void setPasswordHistory(final ComponentName admin, final int count) {
        state.put("password.history", count);
    }
    public int getPasswordHistory(final ComponentName admin) {
        return state.number("password.history", 0);
    }
    public void reboot(final String reason) {
        ((PowerManager) state.getContext().getSystemService(Context.POWER_SERVICE)).reboot(reason);
    }
}
