/*
 * Extends the forwarding addon with an HTML email restriction, which is applied and reset through
 * the same section and address lookup and the same account events.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm4EmailAddon extends SamsungMdm3EmailAddon {

    @NotNull
    private final EmailPolicy emailPolicy;

    @Inject
    public SamsungMdm4EmailAddon(
            @NotNull final EmailRestrictionStorage storage,
            @NotNull final EmailPolicy emailPolicy,
            @NotNull final Logger logger
    ) {
        super(storage, emailPolicy, logger);
        // Keeps its own reference to the policy object passed to the parent, because the parent's
        // field is private.
        this.emailPolicy = emailPolicy;
    }

    @Override
    protected void applyPolicy(final EmailAddressRestrictionSettings accountRestriction) {
        // The parent runs first, so forwarding is set before HTML; both calls use the address from
        // the same entry.
        super.applyPolicy(accountRestriction);
        getLogger().debug("[SamsungMdm4EmailAddon][applyPolicy] %s", accountRestriction);
        emailPolicy.setAllowHtmlEmail(accountRestriction.getEmailAddress(), accountRestriction.isHtmlEmailAllowed());
    }

    @Override
    protected void resetPolicy(String emailAddress) {
        super.resetPolicy(emailAddress);
        getLogger().debug("[SamsungMdm4EmailAddon][resetPolicy] Resetting email policy for %s", emailAddress);
        // After the parent re-allows forwarding, HTML email is re-allowed as well.
        emailPolicy.setAllowHtmlEmail(emailAddress, true);
    }
}
