package net.quaritor.mobicontrol.policy;

/**
 * Decides when a policy checker's alarm fires next.
 */
public interface PolicyScheduler {
    void init(PolicyChecker policyChecker);

    long getNextTime();

    void resetInterval();
}
