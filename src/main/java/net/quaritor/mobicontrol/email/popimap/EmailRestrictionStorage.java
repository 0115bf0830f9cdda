/*
 * Builds an EmailRestrictionSettings from a settings section, reading a stored account count and
 * then an address and two flags at each index from zero up to that count.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class EmailRestrictionStorage {

    private static final String KEY_ACCOUNT_COUNT = "accountCount";

    private static final String EMAIL_FORWARDING = "emailForwardingAllowed";

    private static final String EMAIL_ADDRESS = "address";

    private static final String EMAIL_HTML = "allowHTML";

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public EmailRestrictionStorage(SettingsStorage storage, Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    public EmailRestrictionSettings get(String section) {
        // With no stored count the loop never runs and the result has an empty list.
        int accountCount = storage.getValue(StorageKey.forSectionAndKey(section, KEY_ACCOUNT_COUNT)).getInteger().or(0);

        List<EmailAddressRestrictionSettings> list = new ArrayList<>();
        for (int accountIndex = 0; accountIndex < accountCount; accountIndex++) {
            String emailAddress = storage.getValue(StorageKey.forSectionAndKey(section, EMAIL_ADDRESS).at(accountIndex)).getString().or("");

            // Indices without an address are skipped, so the list can be shorter than the count: a
            // count of 3 with index 1 empty yields two entries.
            if (TextUtils.isEmpty(emailAddress)) {
                logger.warn("[EmailRestrictionStorage][get] No email address in email policy index %d", accountIndex);
            } else {
                // Missing forwarding or HTML flags default to true, meaning allowed.
                EmailAddressRestrictionSettings setting = new EmailAddressRestrictionSettings(emailAddress,
                        storage.getValue(StorageKey.forSectionAndKey(section, EMAIL_FORWARDING).at(accountIndex)).getBoolean().or(true),
                        storage.getValue(StorageKey.forSectionAndKey(section, EMAIL_HTML).at(accountIndex)).getBoolean().or(true));

                list.add(setting);
            }
        }

        // Account addition is always reported as allowed; no stored value is read for it.
        return new EmailRestrictionSettings(true, list);
    }
}
