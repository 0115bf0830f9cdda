package net.quaritor.mobicontrol.wifi;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Utility class for the Wi-Fi.
 */
public final class WifiUtils {

    /**
     * Hex key lengths. At 4 bits per digit, 10, 26 and 58 digits hold 40, 104 and 232 bits.
     */
    public static final int HEX_ENCODED_LENGTH_10 = 10;
    public static final int HEX_ENCODED_LENGTH_26 = 26;
    public static final int HEX_ENCODED_LENGTH_58 = 58;

    /**
     * Accepts only hex digits. The empty match does not matter, because the length check runs
     * first.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[1234567890abcdefABCDEF]*");

    private WifiUtils() {
    }

    /**
     * Returns WEP key converted to the form acceptable by Wi-Fi configuration:
     * <ul>
     * <li>unchanged if its length is 10, 26 or 58 and it contains only
     * digits 0-9 and A-F</li>
     * <li>string converted to double-quoted if it is not hex string</li>
     * </ul>
     *
     * @param wepKey password to update
     * @return complete WEP key
     */
    public static String getWepKey(final String wepKey) {
        final String result;
        // Only a hex key of a valid length passes through unchanged. For example, "abcdef1234" (10
        // digits) is returned as is, while "abcdef123" (9 digits) is quoted.
        if (!isHexWepKey(wepKey)) {
            result = StringUtils.convertToQuotedString(wepKey);
        } else {
            result = wepKey;
        }
        return result;
    }

    /**
     * A null key returns false.
     */
    public static boolean isHexWepKey(final String wepKey) {
        boolean result = false;
        if (wepKey != null) {
            int length = wepKey.length();
            result = (length == HEX_ENCODED_LENGTH_10 || length == HEX_ENCODED_LENGTH_26 || length == HEX_ENCODED_LENGTH_58) && isHex(wepKey);
        }
        return result;
    }

    private static boolean isHex(final String wepKey) {
        return HEX_PATTERN.matcher(wepKey).matches();
    }
}
