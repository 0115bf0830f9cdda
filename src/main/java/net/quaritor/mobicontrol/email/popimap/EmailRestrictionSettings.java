/*
 * Holds the global account-addition flag and a fixed list of per-address restrictions, and looks
 * up the entry for a given address.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Android specific email account global restriction settings.
 */
public class EmailRestrictionSettings {

    private final boolean accountAdditionAllowed;

    private final List<EmailAddressRestrictionSettings> emailAddressRestrictionSettings;

    public EmailRestrictionSettings(boolean accountAdditionAllowed, List<EmailAddressRestrictionSettings> emailAddressRestrictionSettings) {
        this.accountAdditionAllowed = accountAdditionAllowed;
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list are not
        // seen and the list returned by the getter cannot be modified; it rejects a null list or
        // null elements.
        this.emailAddressRestrictionSettings = ImmutableList.copyOf(emailAddressRestrictionSettings);
    }

    public boolean isAccountAdditionAllowed() {
        return accountAdditionAllowed;
    }

    public List<EmailAddressRestrictionSettings> getEmailAddressRestrictions() {
        return emailAddressRestrictionSettings;
    }

    /**
     * Returns the first entry whose address equals the argument exactly, case included, or absent
     * when none does.
     */
    public Optional<EmailAddressRestrictionSettings> getAccountRestriction(String emailAddress) {
        for (EmailAddressRestrictionSettings settings : emailAddressRestrictionSettings) {
            if (settings.getEmailAddress().equals(emailAddress)) {
                return Optional.of(settings);
            }
        }
        return Optional.absent();
    }
}
