/*
 * Pushes call and SMS restriction patterns into the platform PhoneRestrictionPolicy. applyPolicy
 * handles calls first and then SMS. For each of the four directions, a pattern present in
 * CallRestrictionSettings is set and an absent one is removed, so a direction dropped from the
 * settings does not keep an older pattern. removePolicy clears all four restrictions at once.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class CallRestrictionManager {

    /**
     * Platform enterprise API that holds the actual restrictions; this class only forwards the
     * settings to it.
     */
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;
    private final Logger logger;

    @Inject
    public CallRestrictionManager(PhoneRestrictionPolicy phoneRestrictionPolicy, Logger logger) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
        this.logger = logger;
    }

    /**
     * The settings are fully re-applied on each call, so applying the same settings twice leaves
     * the device in the same state.
     */
    public void applyPolicy(final CallRestrictionSettings policy) {
        logger.debug("[CallRestrictionManager][applyPolicy] Policy: %s", policy);
        applyCallPolicy(policy);
        applySmsPolicy(policy);
    }

    public void removePolicy() {
        logger.debug("[CallRestrictionManager][removePolicy] removing all patterns");
        phoneRestrictionPolicy.removeIncomingSmsRestriction();
        phoneRestrictionPolicy.removeOutgoingSmsRestriction();
        phoneRestrictionPolicy.removeIncomingCallRestriction();
        phoneRestrictionPolicy.removeOutgoingCallRestriction();
    }

    private void applyCallPolicy(final CallRestrictionSettings config) {
        // The has...Pattern check chooses between set and remove; the pattern itself is passed on
        // as the settings return it.
        if (config.hasIncomingCallPattern()) {
            logger.debug("[CallRestrictionManager][applyPolicy] applying incoming call pattern");
            phoneRestrictionPolicy.setIncomingCallRestriction(config.getIncomingCallPattern());
        } else {
            logger.debug("[CallRestrictionManager][applyPolicy] removing incoming call pattern");
            phoneRestrictionPolicy.removeIncomingCallRestriction();
        }
        if (config.hasOutgoingCallPattern()) {
            logger.debug("[CallRestrictionManager][applyPolicy] applying outgoing call pattern");
            phoneRestrictionPolicy.setOutgoingCallRestriction(config.getOutgoingCallPattern());
        } else {
            logger.debug("[CallRestrictionManager][applyPolicy] removing outgoing call pattern");
            phoneRestrictionPolicy.removeOutgoingCallRestriction();
        }
    }

    /**
     * Follows the same set-or-remove rule as applyCallPolicy, for the incoming and outgoing SMS
     * patterns.
     */
    private void applySmsPolicy(final CallRestrictionSettings config) {
        if (config.hasIncomingSmsPattern()) {
            logger.debug("[CallRestrictionManager][applySmsPolicy] applying incoming sms pattern");
            phoneRestrictionPolicy.setIncomingSmsRestriction(config.getIncomingSmsPattern());
        } else {
            logger.debug("[CallRestrictionManager][applySmsPolicy] removing incoming sms pattern");
            phoneRestrictionPolicy.removeIncomingSmsRestriction();
        }
        if (config.hasOutgoingSmsPattern()) {
            logger.debug("[CallRestrictionManager][applySmsPolicy] applying outgoing sms pattern");
            phoneRestrictionPolicy.setOutgoingSmsRestriction(config.getOutgoingSmsPattern());
        } else {
            logger.debug("[CallRestrictionManager][applyPolicy] removing outgoing sms pattern");
            phoneRestrictionPolicy.removeOutgoingSmsRestriction();
        }
    }
}
