/*
 * Pairs an incoming and an outgoing CallPolicyBase with two notification flags. The two policies
 * are fixed at construction. notifyServer and notifyUser can be changed later and default to
 * false. isValid requires at least one side to list numbers, so the policy built by empty(), which
 * has no numbers on either side, is not valid. CallPolicyChecker reads the two sides to decide
 * whether a call is allowed.
 */
package net.quaritor.mobicontrol.phone;

import java.util.List;

public class CallPolicy {
    private final CallPolicyBase incomingPolicy;
    private final CallPolicyBase outgoingPolicy;
    private boolean notifyServer;
    private boolean notifyUser;


    public CallPolicy(CallPolicyBase incomingPolicy, CallPolicyBase outgoingPolicy) {
        this.incomingPolicy = incomingPolicy;
        this.outgoingPolicy = outgoingPolicy;
    }

    public static CallPolicy empty() {
        return new CallPolicy(CallPolicyBase.empty(), CallPolicyBase.empty());
    }

    public boolean isNotifyServer() {
        return notifyServer;
    }

    public void setNotifyServer(boolean notifyServer) {
        this.notifyServer = notifyServer;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CallPolicy")//$NON-NLS-1$
                .append("{IncomingNumbers=").append(incomingPolicy)//$NON-NLS-1$
                .append(", outgoingNumbers=").append(outgoingPolicy)//$NON-NLS-1$
                .append(", incomingMode=").append(incomingPolicy.getMode())
                .append(", outgoingMode=").append(outgoingPolicy.getMode())
                .append(", notifyServer: ").append(notifyServer).append("; ")//$NON-NLS-1$//$NON-NLS-2$
                .append("notifyUser: ").append(notifyUser).append("; ")//$NON-NLS-1$//$NON-NLS-2$
                .append('}');
        return builder.toString();
    }

    /**
     * Only the pattern lists are considered, not the modes. For example, one incoming pattern with
     * an empty outgoing list is valid; both lists empty is not.
     */
    public boolean isValid() {
        return !incomingPolicy.isNumbersEmpty() || !outgoingPolicy.isNumbersEmpty();
    }

    public CallPolicyBase getIncomingPolicy() {
        return incomingPolicy;
    }

    public CallPolicyBase getOutgoingPolicy() {
        return outgoingPolicy;
    }

    /**
     * Returns the shared placeholder list itself, not a copy.
     */
    public static List<String> getUnknown() {
        return CallPolicyBase.UNKNOWN;
    }
}
