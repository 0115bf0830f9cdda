package net.quaritor.mobicontrol.outofcontact;

/**
 * A special policy storage for the OutOfContact policy
 */
public interface OutOfContactPolicySettingsStorage
{
    /*
     * Builds the OutOfContact policy from the stored settings
     */
    OutOfContactPolicy getPolicy();

    /*
     * Wiping out the policy completely
     */
    void clean();
}
