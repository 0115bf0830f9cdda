/*
 * One direction of a call policy: a list of number patterns plus a mode (Allow, Deny or
 * Inherited). A number matches in two ways. It can be an unknown placeholder while the list holds
 * any placeholder. Or any pattern, used as a regular expression, can be found in the number after
 * every non-digit is removed. This class only reports the mode through isBlackList, isWhiteList
 * and getMode, and leaves its meaning to callers.
 */
package net.quaritor.mobicontrol.phone;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

import org.jetbrains.annotations.NotNull;

public class CallPolicyBase {
    @VisibleForTesting
    public static final List<String> UNKNOWN = Arrays.asList("<unknown>", "<restricted>");
    private final List<String> numberPatterns;
    private final PolicyType mode;

    CallPolicyBase(List<String> numberPatterns, PolicyType mode) {
        this.numberPatterns = numberPatterns;
        this.mode = mode;
    }

    public boolean isNumbersEmpty() {
        return numberPatterns.isEmpty();
    }

    /**
     * && binds tighter than ||, so this reads (unknown caller and the list holds a placeholder) or
     * a pattern is found. For example, "<restricted>" matches a list containing only "<unknown>",
     * because any placeholder in the list covers both placeholders.
     */
    public boolean matches(String number) {
        return isUnknownNumber(number)
                && containsUnknown()
                || containsNumber(number);
    }

    private boolean containsUnknown() {
        for (String currNumber : numberPatterns) {
            if (UNKNOWN.contains(currNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each pattern is compiled on every call and searched with find, so it can match anywhere in
     * the number. For example, the pattern 555 matches "(416) 555-1234" once it is reduced to
     * 4165551234. A pattern that is not a valid regular expression throws PatternSyntaxException.
     */
    private boolean containsNumber(@NotNull String callNumber) {
        String convertedCallNumber = getConvertedNumber(callNumber);

        for (String currNumber : numberPatterns) {
            Pattern pattern = Pattern.compile(currNumber);
            Matcher matcher = pattern.matcher(convertedCallNumber);

            if (matcher.find()) {
                return true;
            }
        }

        return false;
    }

    private String getConvertedNumber(String callNumber) {
        return callNumber.replaceAll("[^0-9]", "");
    }

    public boolean isUnknownNumber(String currNumber) {
        return UNKNOWN.contains(currNumber);
    }

    public boolean isBlackList() {
        return mode == PolicyType.Deny;
    }

    public boolean isWhiteList() {
        return mode == PolicyType.Allow;
    }

    public PolicyType getMode() {
        return mode;
    }

    /**
     * Inherited mode is neither a blacklist nor a whitelist, so checks against this policy allow
     * every number.
     */
    public static CallPolicyBase empty() {
        return new CallPolicyBase(Collections.<String>emptyList(), PolicyType.Inherited);
    }
}
