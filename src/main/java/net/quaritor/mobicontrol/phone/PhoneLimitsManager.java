/*
 * Sets and resets the platform's count limits for calls, SMS and data calls. Call and SMS limits
 * follow one pattern: when both directions are empty the limit feature is switched off. Otherwise
 * it is switched on if it is not already, and only if that succeeds are the non-empty directions
 * written as day, week and month limits. Data call limits are a single set whose enabled flag
 * follows whether that set is empty. The reset methods clear the platform counters without
 * changing any limits.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Declares the platform phone-restriction permission this class needs in order to use
 * PhoneRestrictionPolicy.
 */
@Permissions(@Permission(id = "android.permission.sec.MDM_PHONE_RESTRICTION", target = PhoneRestrictionPolicy.class))
public class PhoneLimitsManager {
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;
    private final Logger logger;

    @Inject
    public PhoneLimitsManager(@NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                              @NotNull final Logger logger) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
        this.logger = logger;
    }

    public void setCallLimits(@NotNull final LimitValues<Integer> outgoing,
                              @NotNull final LimitValues<Integer> incoming) {
        logger.debug("[TelephonyLimitManager][setCallLimits] out=%s, in=%s", outgoing, incoming);
        // If both directions are empty, limiting is turned off entirely. If only one is empty,
        // limiting stays on and that direction is skipped below, so its earlier limits are not
        // touched here.
        if (outgoing.empty() && incoming.empty()) {
            phoneRestrictionPolicy.enableLimitNumberOfCalls(false);
        } else {
            if (enableCallLimitsRestriction()) {
                doCallLimitsInternal(outgoing, incoming);
            } else {
                // Enabling failed, so no limits are written and the method returns with only this
                // log entry.
                logger.error("[TelephonyLimitManager][setCallLimits] Failed enabling call limits restriction!");
            }
        }
    }

    public void setSmsLimits(@NotNull final LimitValues<Integer> outgoing,
                             @NotNull final LimitValues<Integer> incoming) {
        logger.debug("[TelephonyLimitManager][setSmsLimits] out=%s, in=%s", outgoing, incoming);
        if (outgoing.empty() && incoming.empty()) {
            phoneRestrictionPolicy.enableLimitNumberOfSms(false);
        } else {
            if (enableSmsLimitsRestriction()) {
                // Uses the same enable-then-write flow as setCallLimits, applied to SMS counts.
                doSmsLimitsInternal(outgoing, incoming);
            } else {
                logger.error("[TelephonyLimitManager][setSmsLimits] Failed enabling sms limits restriction!");
            }
        }
    }

    public void setDataCallLimits(@NotNull final LimitValues<Long> limits) {
        logger.debug("[TelephonyLimitManager][setDataCallLimits] %s", limits);
        // Unlike calls and SMS, these limits are written even when they are empty, after the flag
        // has been cleared.
        phoneRestrictionPolicy.setDataCallLimitEnabled(!limits.empty());
        phoneRestrictionPolicy.setLimitOfDataCalls(limits.getLimitByDay(), limits.getLimitByWeek(), limits.getLimitByMonth());
    }

    public void resetCallsCount() {
        phoneRestrictionPolicy.resetCallsCount();
    }

    public void resetSmsCount() {
        phoneRestrictionPolicy.resetSmsCount();
    }

    public void resetDataCount() {
        phoneRestrictionPolicy.resetDataCallLimitCounter();
    }

    private boolean enableCallLimitsRestriction() {
        // Enabling is requested only when limiting is off; the result is true if it was already on
        // or if the enable call reported success.
        boolean isCallRestrictionEnabled = phoneRestrictionPolicy.isLimitNumberOfCallsEnabled();

        if (!isCallRestrictionEnabled) {
            isCallRestrictionEnabled = phoneRestrictionPolicy.enableLimitNumberOfCalls(true);
        }

        return isCallRestrictionEnabled;
    }

    private boolean enableSmsLimitsRestriction() {
        boolean isSmsRestrictionEnabled = phoneRestrictionPolicy.isLimitNumberOfSmsEnabled();

        if (!isSmsRestrictionEnabled) {
            isSmsRestrictionEnabled = phoneRestrictionPolicy.enableLimitNumberOfSms(true);
        }

        return isSmsRestrictionEnabled;
    }

    private void doCallLimitsInternal(final LimitValues<Integer> outgoing, final LimitValues<Integer> incoming) {
        if (!outgoing.empty()) {
            // Values are passed in day, week, month order, matching the order the platform setters
            // take.
            phoneRestrictionPolicy.setLimitOfOutgoingCalls(outgoing.getLimitByDay(), outgoing.getLimitByWeek(), outgoing.getLimitByMonth());
        }
        if (!incoming.empty()) {
            phoneRestrictionPolicy.setLimitOfIncomingCalls(incoming.getLimitByDay(), incoming.getLimitByWeek(), incoming.getLimitByMonth());
        }
    }

    private void doSmsLimitsInternal(final LimitValues<Integer> outgoing, final LimitValues<Integer> incoming) {
        if (!outgoing.empty()) {
            phoneRestrictionPolicy.setLimitOfOutgoingSms(outgoing.getLimitByDay(), outgoing.getLimitByWeek(), outgoing.getLimitByMonth());
        }
        if (!incoming.empty()) {
            phoneRestrictionPolicy.setLimitOfIncomingSms(incoming.getLimitByDay(), incoming.getLimitByWeek(), incoming.getLimitByMonth());
        }
    }
}
