/*
 * Reads the five entries of the PhoneLimits settings section, turns each into a LimitValues
 * triple, and builds one PhoneLimitsSettings from them. Each stored value is a semicolon-separated
 * string of three whole numbers. A missing entry uses DEFAULT_LIMITS, and an entry that cannot be
 * parsed is logged and replaced by DEFAULT_LIMITS. Data-call limits keep long values, while call
 * and SMS limits are narrowed to int.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.func.functions.F;

public class PhoneLimitsStorage {
    public static final String DEFAULT_LIMITS = "0;0;0";
    private static final int PARAM_NUMBER = 3;
    private static final String SECTION = "PhoneLimits";
    private static final StorageKey INCOMING_CALLS = StorageKey.forSectionAndKey(SECTION, "IncomingCalls");
    private static final StorageKey OUTGOING_CALLS = StorageKey.forSectionAndKey(SECTION, "OutgoingCalls");
    private static final StorageKey INCOMING_SMS = StorageKey.forSectionAndKey(SECTION, "IncomingSms");
    private static final StorageKey OUTGOING_SMS = StorageKey.forSectionAndKey(SECTION, "OutgoingSms");
    private static final StorageKey DATA_CALLS = StorageKey.forSectionAndKey(SECTION, "DataCalls");

    private static final F<LimitValues<Long>, long[]> TRANSFORM_TO_LONG = new F<LimitValues<Long>, long[]>() {
        @Override
        public LimitValues<Long> f(long[] longs) {
            return new LimitValues<Long>(longs[0], longs[1], longs[2]);
        }
    };

    /**
     * Each number is narrowed with an int cast, so a value outside the int range wraps instead of
     * failing; for example, 4294967297 becomes 1.
     */
    private static final F<LimitValues<Integer>, long[]> TRANSFORM_TO_INT = new F<LimitValues<Integer>, long[]>() {
        @Override
        public LimitValues<Integer> f(long[] longs) {
            return new LimitValues<Integer>((int)longs[0], (int)longs[1], (int)longs[2]);
        }
    };

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public PhoneLimitsStorage (
            SettingsStorage storage,
            Logger logger){
        this.storage = storage;
        this.logger = logger;
    }


    public PhoneLimitsSettings read(){
        LimitValues<Long> dataCalls = parseLimitString(storage.getValue(DATA_CALLS).getString().or(DEFAULT_LIMITS), TRANSFORM_TO_LONG);
        LimitValues<Integer> incomingCalls = parseLimitString(storage.getValue(INCOMING_CALLS).getString().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        LimitValues<Integer> outgoingCalls = parseLimitString(storage.getValue(OUTGOING_CALLS).getString().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        LimitValues<Integer> incomingSms = parseLimitString(storage.getValue(INCOMING_SMS).getString().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);
        LimitValues<Integer> outgoingSms = parseLimitString(storage.getValue(OUTGOING_SMS).getString().or(DEFAULT_LIMITS), TRANSFORM_TO_INT);

        return new PhoneLimitsSettings(incomingCalls, outgoingCalls, incomingSms, outgoingSms, dataCalls);
    };

    /**
     * Parses exactly PARAM_NUMBER fields and ignores any extra ones, so "1;2;3;4" gives 1, 2, 3.
     * Too few fields, as in "5;6" or "1;2;" (split drops the trailing empty field), raise
     * ArrayIndexOutOfBoundsException. A non-numeric or empty field, as in "5;x;7", raises
     * NumberFormatException. Both are logged and lead to the fallback below.
     */
    private <T extends Number> LimitValues parseLimitString(String value, F<LimitValues<T>, long[]> transform){
        String[] limits = value.split(";");
        try {
            long[] result = new long[PARAM_NUMBER];
            for (int i = 0; i < result.length; i++){
                result[i] = Long.parseLong(limits[i]);
            }
            return transform.f(result);
        } catch (NumberFormatException nfe){
            logger.warn("[TelephonyLimitStorage][parseLimitString] Invalid number format in %s - %s", value, nfe);
        } catch (ArrayIndexOutOfBoundsException e){
            logger.warn("[TelephonyLimitStorage][parseLimitString] Invalid number of parameters in %s - %s", value, e);
        }
        // DEFAULT_LIMITS always parses, so this recursion ends after one extra call and the method
        // never returns null.
        return parseLimitString(DEFAULT_LIMITS, transform);
    }
}
