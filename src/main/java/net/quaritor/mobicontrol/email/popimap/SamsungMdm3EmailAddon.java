/*
 * Applies stored per-address email restrictions to the device email policy when account events
 * arrive. Each event loads the restriction settings for the account's section and then looks up
 * the entry for the account's email address; when there is no entry, nothing is done. Creation and
 * modification apply the stored forwarding flag, and deletion sets forwarding back to allowed.
 * applyPolicy and resetPolicy are the extension points: subclasses call them first and then add
 * their own settings.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailPolicy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm3EmailAddon extends EmailAccountAddon {

    private final EmailRestrictionStorage storage;
    private final EmailPolicy emailPolicy;
    private final Logger logger;

    @Inject
    public SamsungMdm3EmailAddon(
            @NotNull final EmailRestrictionStorage storage,
            @NotNull final EmailPolicy emailPolicy,
            @NotNull final Logger logger
    ) {
        this.storage = storage;
        this.emailPolicy = emailPolicy;
        this.logger = logger;
    }

    @Override
    protected void onAccountCreated(final EmailAddonAccountInfo account) {

        logger.debug("[SamsungMdm3EmailAddon][onAccountCreated] Applying additional email policies");

        // The section selects which stored restriction set applies; the address lookup below then
        // picks one entry inside it.
        final EmailRestrictionSettings restrictionPolicy = storage.get(account.getSection());

        final Optional<EmailAddressRestrictionSettings> accountRestriction =
                restrictionPolicy.getAccountRestriction(account.getEmailAddress());

        if (accountRestriction.isPresent()) {
            applyPolicy(accountRestriction.get());
        }
    }

    protected void applyPolicy(final EmailAddressRestrictionSettings accountRestriction) {
        logger.debug("[SamsungMdm3EmailAddon][applyPolicy] %s", accountRestriction);
        // Keyed by the address stored in the restriction entry, not the account's own address; the
        // two come from the same lookup.
        emailPolicy.setAllowEmailForwarding(accountRestriction.getEmailAddress(), accountRestriction.isEmailForwardingAllowed());
    }

    @Override
    protected void onAccountDeleted(final EmailAddonAccountInfo account) {
        logger.debug("[SamsungMdm3EmailAddon][onAccountDeleted] Removing additional email policies");
        final EmailRestrictionSettings restrictionPolicy = storage.get(account.getSection());

        final Optional<EmailAddressRestrictionSettings> accountRestriction =
                restrictionPolicy.getAccountRestriction(account.getEmailAddress());

        if (accountRestriction.isPresent()) {
            // Only the address is needed to undo the restriction, so the stored flags are ignored
            // on deletion.
            resetPolicy(accountRestriction.get().getEmailAddress());
        }
    }

    protected void resetPolicy(String emailAddress) {
        logger.debug("[SamsungMdm3EmailAddon][resetPolicy] Resetting email policy for %s", emailAddress);
        // Resetting always allows forwarding, whatever value was applied before.
        emailPolicy.setAllowEmailForwarding(emailAddress, true);
    }

    @Override
    protected void onAccountModified(final EmailAddonAccountInfo account) {
        // A modification reapplies the stored settings exactly as for a new account; if the
        // address has no entry, the previous device setting stays as it was.
        onAccountCreated(account);
    }

    /**
     * Exposed so that subclasses, which keep no logger of their own, can write to the same log.
     */
    protected Logger getLogger() {
        return logger;
    }
}
