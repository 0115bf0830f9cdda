/*
 * Persists two Exchange identifiers, one for Touchdown and one for the system EAS client, as
 * string values in the settings storage under separate keys. It also joins them for reporting.
 * Setters skip empty input and getters fall back to an empty string. getExchangeId combines
 * whichever IDs are present, Touchdown first.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

public class DefaultExchangeIdStorage implements ExchangeIdStorage {
    private static final String SECTION_EAS = "EAS_MS";
    private static final String SECTION_TOUCHDOWN = "EAS_TD";

    @VisibleForTesting
    static final String EXCHANGE_ID = "ExchangeIds";

    @VisibleForTesting
    static final StorageKey KEY_TOUCHDOWN_EXCHANGE_ID =
            StorageKey.forSectionAndKey("EAS", EXCHANGE_ID);

    @VisibleForTesting
    static final StorageKey KEY_EAS_ID =
            StorageKey.forSectionAndKey("XEAS", EXCHANGE_ID);

    private final SettingsStorage storage;

    @Inject
    public DefaultExchangeIdStorage(SettingsStorage storage) {
        // storage must be non-null, since every method reads or writes through it.
        Assert.notNull(storage);
        this.storage = storage;
    }

    @Override
    public String getTouchdownExchangeId() {
        // A missing value yields an empty string rather than null.
        return storage.getValue(KEY_TOUCHDOWN_EXCHANGE_ID).getString().or("");
    }

    @Override
    public void setTouchdownExchangeId(String newId) {
        // Null or empty IDs are ignored, so these setters cannot clear a stored ID and the
        // previous value stays.
        if (!TextUtils.isEmpty(newId)) {
            storage.setValue(KEY_TOUCHDOWN_EXCHANGE_ID, StorageValue.fromString(newId));
        }
    }

    @Override
    public String getSystemExchangeId() {
        return storage.getValue(KEY_EAS_ID).getString().or("");
    }

    @Override
    public void setSystemExchangeId(String newId) {
        if (!TextUtils.isEmpty(newId)) {
            storage.setValue(KEY_EAS_ID, StorageValue.fromString(newId));
        }
    }

    @Override
    public boolean hasSystemExchangeId() {
        // Checks the raw stored value, because the string getter never returns null and so cannot
        // signal absence.
        return !storage.getValue(KEY_EAS_ID).isEmpty();
    }

    @Override
    public boolean hasTouchdownExchangeId() {
        return !storage.getValue(KEY_TOUCHDOWN_EXCHANGE_ID).isEmpty();
    }

    @Override
    public String getExchangeId() {
        // With neither key stored the result is null, and toString passes that null through.
        if (!hasSystemExchangeId() && !hasTouchdownExchangeId()) {
            return null;
        }

        // Each present ID is appended with a trailing comma, and the final comma is dropped
        // afterwards: Touchdown "t1" and system "s2" build "t1,s2," and return "t1,s2".
        final StringBuilder sb = new StringBuilder();
        final String touchdownId = getTouchdownExchangeId();
        final String samsungId = getSystemExchangeId();
        if (!TextUtils.isEmpty(touchdownId)) {
            sb.append(touchdownId)
                    .append(",");
        }
        if (!TextUtils.isEmpty(samsungId)) {
            sb.append(samsungId)
                    .append(",");
        }

        // remove last comma;
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getExchangeId();
    }
}
