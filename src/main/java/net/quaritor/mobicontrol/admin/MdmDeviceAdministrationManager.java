package net.quaritor.mobicontrol.admin;

/**
 * Makes the agent device administrator without asking the user, where the device's management
 * API allows it.
 */
public interface MdmDeviceAdministrationManager {
    void enableAdmin();
}
