/*
 * Validates enrollment input and handles the "!" flag that requests debug mode. An ID is valid
 * when its trimmed length is 4 to 64 and it contains no listed special character. Device class and
 * site name only need to be non-blank.
 */
package net.quaritor.mobicontrol.util;

import java.util.regex.Pattern;

/**
 * Contains utility method for enrollment
 */
public final class EnrollmentUtils {

    public static final String ENROLLMENT_DEBUG_SERVER_FLAG = "!";
    public static final String EMPTY_STRING = "";

    private static final int ENROLLMENT_ID_MINIMAL_LENGTH = 4;
    private static final int ENROLLMENT_ID_MAXIMAL_LENGTH = 64;

    private static final Pattern SPECIAL_CHARS =
            Pattern.compile("~|`|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|\\\"|,|\\.|/|\\?|\\||\\\\");

    /**
     * Empty constructor.
     */
    private EnrollmentUtils() {
    }

    /**
     * Validates enrollment request.
     *
     * @param enrollmentId entered enrollmentId
     */
    public static boolean isEnrollmentIdValid(String enrollmentId) {
        // Length is measured after trimming, but the special-character search uses the untrimmed
        // text; spaces and "!" are not in the set.
        return null != enrollmentId
                && enrollmentId.trim().length() >= ENROLLMENT_ID_MINIMAL_LENGTH
                && enrollmentId.trim().length() <= ENROLLMENT_ID_MAXIMAL_LENGTH
                && !SPECIAL_CHARS.matcher(enrollmentId).find();
    }

    public static boolean isDebugModeRequired(String enrollmentId) {
        return enrollmentId.contains(ENROLLMENT_DEBUG_SERVER_FLAG);
    }

    public static String extractDebugEnrollmentId(String enrollmentId) {
        // Removes every "!", not only the first one.
        return enrollmentId.replace(ENROLLMENT_DEBUG_SERVER_FLAG, EMPTY_STRING);
    }

    public static boolean isEnrollmentIdValidEx(String enrollmentId) {
        // Blank input is rejected before the "!" check. "!abcd" becomes "abcd" and passes; "!ab"
        // becomes "ab" and fails the minimum of 4.
        return StringUtils.isBlank(enrollmentId) ? false :
                isDebugModeRequired(enrollmentId) ?
                        isEnrollmentIdValid(extractDebugEnrollmentId(enrollmentId)) :
                        isEnrollmentIdValid(enrollmentId);

    }

    public static boolean isDeviceClassValid(String deviceClass) {
        return StringUtils.isNotBlank(deviceClass);
    }

    public static boolean isSiteNameValid(String siteName) {
        return StringUtils.isNotBlank(siteName);
    }
}
