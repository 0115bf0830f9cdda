/*
 * Keeps a persisted, ordered list of e-mail addresses taken from success messages of the POP/IMAP
 * processor. When the account manager reports a device account whose name matches a stored
 * address, it turns on automatic sync for the email provider authority on that account. The list
 * lives in one settings section as a count entry plus one indexed entry per address. StorageHelper
 * rereads and rewrites these on every call, with no in-memory cache. receive appends;
 * onAccountsUpdated enables sync and then removes the matched entry, so each stored address is
 * handled once.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the e-mail addresses of newly configured accounts and turns on automatic sync for them
 * once the matching accounts show up in the account manager.
 */
public final class P7300EasFix implements OnAccountsUpdateListener {
    private static final String SECTION_NAME = "P7300ExchangeSyncFix";
    private static final String ACCOUNT_PREFIX = "account";
    private static final String COUNT = "count";
    /**
     * Content authority passed to setSyncAutomatically for matched accounts.
     */
    private static final String AUTHORITY = "com.android.email.provider";

    private final StorageHelper storage;

    @Inject
    public P7300EasFix(@NotNull final SettingsStorage storage) {
        this.storage = new StorageHelper(storage);
    }

    /**
     * Appends the message's email extra even if it is already stored, so duplicates are kept.
     */
    @Subscribe(@To(action = "success", value = "net.quaritor.mobicontrol.email.popimap.Processor"))
    public void receive(@NotNull final Message message) throws MessageListenerException {
        String emailAddress = message.getExtraData().getString("email");
        storage.store(emailAddress);
    }

    @Override
    public void onAccountsUpdated(@NotNull final Account[] accounts) {
        // Accounts are matched only by Account.name against the stored addresses, whatever the
        // account type.
        for (final Account account : accounts) {
            if (storage.contains(account)) {
                ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
                // Removing the entry after enabling sync stops the same account from being handled
                // again on later updates.
                storage.remove(account);
            }
        }
    }

    /**
     * Array-like view of the settings section, where count is the number of slots and each slot
     * holds one address.
     */
    private static class StorageHelper {
        private static final String DEFAULT_VALUE = "";
        private final SettingsStorage storage;

        StorageHelper(final SettingsStorage storage) {
            this.storage = storage;
        }

        /**
         * Writes the address at slot count, then raises count; for example, with count 2 the
         * address goes to slot 2 and count becomes 3.
         */
        private void store(@NotNull final String emailAddress) {
            int count = getCount();
            storage.setValue(StorageKey.forSectionKeyIndex(SECTION_NAME, ACCOUNT_PREFIX, count), StorageValue.fromString(emailAddress));
            ++count;
            storage.setValue(StorageKey.forSectionAndKey(SECTION_NAME, COUNT), StorageValue.fromInt(count));
        }

        private int getCount() {
            // A missing count reads as 0.
            return storage.getValue(StorageKey.forSectionAndKey(SECTION_NAME, COUNT)).getInteger().or(0);
        }

        private List<String> getAllPendingAccounts() {
            List<String> accounts = new ArrayList<>();
            final int cnt = getCount();
            for (int i = 0; i < cnt; i++) {
                // Missing slots read as "" and are skipped, so the list can be shorter than count.
                final String accountName = storage.getValue(StorageKey.forSectionAndKey(SECTION_NAME, ACCOUNT_PREFIX + i)).getString().or(DEFAULT_VALUE);
                if (!DEFAULT_VALUE.equals(accountName)) {
                    accounts.add(accountName);
                }
            }
            return accounts;
        }

        /**
         * Shifts each later slot down by one, starting at the account's index, then lowers count
         * by one. For example, slots [a, b, c] with count 3 become [b, c, ""] with count 2 after
         * removing a.
         */
        private void remove(@NotNull final Account account) {
            if (contains(account)) {
                // shift the following entries down by one
                for (int i = getIndexOfAccount(account); i < getCount(); i++) {
                    // On the last pass this reads the slot just past the end, which is empty and
                    // becomes "", blanking the vacated slot.
                    final StorageValue storageValue = storage.getValue(StorageKey.forSectionAndKey(SECTION_NAME, ACCOUNT_PREFIX + (i + 1)));
                    StorageKey key = StorageKey.forSectionAndKey(SECTION_NAME, ACCOUNT_PREFIX + i);
                    StorageValue value = StorageValue.fromString(storageValue.getString().or(""));
                    storage.setValue(key, value);
                }
                storage.setValue(StorageKey.forSectionAndKey(SECTION_NAME, COUNT), StorageValue.fromInt((getCount() - 1)));
            }
        }

        /**
         * Position in the filtered pending list, or -1 when the name is absent.
         */
        private int getIndexOfAccount(@NotNull final Account account) {
            final List<String> allPendingAccounts = getAllPendingAccounts();
            for (int i = 0; i < allPendingAccounts.size(); i++) {
                if (account.name.equals(allPendingAccounts.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        private boolean contains(@NotNull final Account account) {
            return getAllPendingAccounts().contains(account.name);
        }
    }

}
