package net.quaritor.mobicontrol.admin;

/**
 * The agent's device administrator state.
 */
public interface DeviceAdministrationManager {
    boolean isAdminActive();

    /**
     * Gives up the device administrator rights, if the agent has them.
     */
    void disableAdmin();
}
