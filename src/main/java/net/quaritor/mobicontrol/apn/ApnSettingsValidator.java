/*
 * Checks that the MCC and MNC of an ApnSettings are one to three characters long and parse to an
 * integer from 0 to 999. Any failure throws a FeatureProcessorException tagged "apn"; ApnProcessor
 * runs this check before creating each APN.
 */
package net.quaritor.mobicontrol.apn;

import android.text.TextUtils;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.ParseUtils;

public final class ApnSettingsValidator {
    public static final int MAX_MOBILE_CODE_LENGTH = 3;
    public static final int MIN_MOBILE_CODE_VALUE = 0;
    public static final int MAX_MOBILE_CODE_VALUE = 999;

    private ApnSettingsValidator() {
        //private constructor to prevent instantiation.
    }

    /**
     * The length check comes first, so null or empty codes and values such as "0310" are rejected
     * before parsing. "31a" fails parsing, and "310" passes every check.
     */
    private static void validateMobileCodeValue(final String codeName, final String code) throws FeatureProcessorException {
        if (TextUtils.isEmpty(code) || code.length() > MAX_MOBILE_CODE_LENGTH) {
            throw new FeatureProcessorException("apn",
                    String.format("Invalid %s text value: '%s'", codeName, code));
        }

        final Optional<Integer> codeValue = ParseUtils.parseInteger(code);
        if (!codeValue.isPresent()) {
            throw new FeatureProcessorException("apn",
                    String.format("Can't parse %s value: '%s'", codeName, code));
        }
        if ((codeValue.get() < MIN_MOBILE_CODE_VALUE) || (codeValue.get() > MAX_MOBILE_CODE_VALUE)) {
            throw new FeatureProcessorException("apn",
                    String.format("Invalid %s int value: %s", codeName, codeValue));
        }
    }

    /**
     * MCC is checked first, so an MNC error is reported only when MCC is valid.
     */
    public static void validateSettings(final ApnSettings settings) throws FeatureProcessorException {
        validateMobileCodeValue("MCC", settings.getMcc());
        validateMobileCodeValue("MNC", settings.getMnc());
    }
}
