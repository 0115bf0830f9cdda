package net.quaritor.mobicontrol.admin;

/**
 * The agent's device administrator state.
 */
public interface DeviceAdministrationManager {
    boolean isAdminActive();
}
