/*
 * Reads the four call and SMS restriction patterns from the "CallRestriction" settings section
 * into a CallRestrictionSettings. Each absent key falls back to NO_POLICY instead of null.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Call restriction storage
 */
public class CallRestrictionStorage {
    private static final String NO_POLICY = "";
    private static final String SECTION = "CallRestriction";
    private static final StorageKey INCOMING_CALL = StorageKey.forSectionAndKey(SECTION, "IncomingCall");
    private static final StorageKey OUTGOING_CALL = StorageKey.forSectionAndKey(SECTION, "OutgoingCall");
    private static final StorageKey INCOMING_SMS = StorageKey.forSectionAndKey(SECTION, "IncomingSms");
    private static final StorageKey OUTGOING_SMS = StorageKey.forSectionAndKey(SECTION, "OutgoingSms");

    private final SettingsStorage storage;

    @Inject
    public CallRestrictionStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public CallRestrictionSettings read() {
        // The argument order must match the constructor: incoming call, outgoing call, incoming
        // SMS, outgoing SMS.
        return new CallRestrictionSettings(
                storage.getValue(INCOMING_CALL).getString().or(NO_POLICY),
                storage.getValue(OUTGOING_CALL).getString().or(NO_POLICY),
                storage.getValue(INCOMING_SMS).getString().or(NO_POLICY),
                storage.getValue(OUTGOING_SMS).getString().or(NO_POLICY)
        );
    }
}
