/*
 * Reads the call-blocking policy from the "CallBlocking" settings section and builds a CallPolicy
 * from it. The incoming and outgoing mode integers are each mapped to a PolicyType and merged into
 * one type that both directions share. Numbered number entries become anchored regular
 * expressions, and a notify bitmask sets the user and server notification flags. clean deletes the
 * whole section.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.Nullable;

public class CallPolicyStorage {

    public static final String CALL_BLOCKING_SECTION = "CallBlocking";
    @VisibleForTesting
    static final StorageKey INCOMING_MODE_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "IncomingMode");
    @VisibleForTesting
    static final StorageKey OUTGOING_MODE_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "OutgoingMode");
    @VisibleForTesting
    static final StorageKey NOTIFY_KEY = StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, "Notify");
    @VisibleForTesting
    static final String INCOMING_NUMBER_KEY_STR = "InNumber";
    @VisibleForTesting
    static final String OUTGOING_NUMBER_KEY_STR = "OutNumber";
    private static final int NOTIFY_USER_FLAG = 0x01;
    private static final int NOTIFY_SERVER_FLAG = 0x02;
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public CallPolicyStorage(final SettingsStorage settingsStorage,
                             final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public CallPolicy getPolicy() {
        PolicyType incomingPolicyType = getMode(INCOMING_MODE_KEY);
        PolicyType outgoingPolicyType = getMode(OUTGOING_MODE_KEY);
        PolicyType result;

        // An Inherited incoming mode takes the outgoing mode; in every other case the incoming
        // mode is used, so both CallPolicyBase objects get the same type.
        if (incomingPolicyType == PolicyType.Inherited) {
            result = outgoingPolicyType;
        } else if (outgoingPolicyType == PolicyType.Inherited) {
            result = incomingPolicyType;
        } else {
            result = incomingPolicyType;
        }

        CallPolicyBase incomingCallPolicy = new CallPolicyBase(getNumbers(INCOMING_NUMBER_KEY_STR), result);
        CallPolicyBase outgoingCallPolicy = new CallPolicyBase(getNumbers(OUTGOING_NUMBER_KEY_STR), result);

        CallPolicy callPolicy = new CallPolicy(incomingCallPolicy, outgoingCallPolicy);

        // NOTIFY is a bitmask: a stored 3 sets both flags, a 2 sets only the server flag, and a
        // missing key reads as 0 and sets neither.
        callPolicy.setNotifyUser((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_USER_FLAG) != 0);
        callPolicy.setNotifyServer((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_SERVER_FLAG) != 0);

        return callPolicy;

    }

    @VisibleForTesting
    List<String> getNumbers(final String keyStr) {
        List<String> result = new ArrayList<>();
        String read = "";
        // Keys are numbered from 1. The first pass raises counter to 2 and reads keyStr + 1, for
        // example "InNumber1", then "InNumber2", and so on until the first missing index. Reading
        // stops at the first gap, so entries after it are never read.
        int counter = 1;
        while (read != null) {
            counter++;
            read = readValueOrDefault(StorageKey.forSectionAndKey(CALL_BLOCKING_SECTION, keyStr + (counter - 1)), null);

            if (read == null) {
                continue;
            }

            // Unknown-number markers are kept as stored so they match the marker that fixNumber
            // substitutes for a missing caller number.
            if (CallPolicy.getUnknown().contains(read)) {
                result.add(read);
                continue;
            }

            // Every character except digits, ? and * is dropped; then ? matches one character and
            // * matches any run, so "12-3?4*" becomes "^123.4.*$".
            String regexStr = read.replaceAll("[^0-9\\?\\*]", "");
            regexStr = regexStr.replace("?", ".");
            regexStr = regexStr.replace("*", ".*");
            regexStr = "^" + regexStr + "$";
            result.add(regexStr);
        }
        return result;
    }

    private PolicyType getMode(final StorageKey key) {
        int param = readValueOrDefault(key, 0);
        PolicyType result = PolicyType.fromInt(param);
        // An integer with no PolicyType mapping is logged and treated as Deny.
        if (result == null) {
            logger.error("Wrong parameter. Enforce BlackList. Param[%s]", param);
            result = PolicyType.Deny;
        }
        return result;
    }

    private int readValueOrDefault(final StorageKey key, final int defaultValue) {
        // An absent integer value falls back to defaultValue, so a missing mode key reads as 0.
        return settingsStorage.getValue(key).getInteger().or(defaultValue);
    }

    public void clean() {
        settingsStorage.deleteSection(CALL_BLOCKING_SECTION);
    }


    private String readValueOrDefault(final StorageKey key, @Nullable final String defaultValue) {
        StorageValue value = settingsStorage.getValue(key);
        // With a null default, an absent key returns null, which is how getNumbers detects the end
        // of the numbered list.
        return  defaultValue == null ? value.getString().orNull() : value.getString().or(defaultValue);
    }

}
