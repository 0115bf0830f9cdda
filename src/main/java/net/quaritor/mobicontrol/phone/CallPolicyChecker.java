/*
 * Decides whether an incoming or outgoing number is allowed under a fixed CallPolicy. Deny mode
 * blocks matching numbers. Allow mode permits only matching numbers. Any other mode allows
 * everything. Outgoing emergency numbers are allowed before the policy is consulted.
 */
package net.quaritor.mobicontrol.phone;

import android.telephony.PhoneNumberUtils;

import org.jetbrains.annotations.NotNull;

class CallPolicyChecker {
    private final CallPolicy callPolicy;

    CallPolicyChecker(CallPolicy callPolicy) {
        this.callPolicy = callPolicy;
    }

    public boolean isIncomingCallAllowed(@NotNull String number) {
        return check(callPolicy.getIncomingPolicy(), number);
    }

    public boolean isOutgoingCallAllowed(@NotNull String number) {
        return PhoneNumberUtils.isEmergencyNumber(number)
                || check(callPolicy.getOutgoingPolicy(), number);
    }

    /**
     * For example, in Allow mode with the pattern 555, 555-0100 is allowed and 777-0100 is not.
     * Inherited mode skips matching and returns true.
     */
    private boolean check(CallPolicyBase callPolicyBase, @NotNull String number) {
        boolean allowed = true;
        if (callPolicyBase.isBlackList()) {
            if (callPolicyBase.matches(number)) {
                allowed = false;
            }
        } else if (callPolicyBase.isWhiteList()) {
            allowed = callPolicyBase.matches(number);
        }
        return allowed;
    }

    public CallPolicy getPolicy() {
        return callPolicy;
    }
}
