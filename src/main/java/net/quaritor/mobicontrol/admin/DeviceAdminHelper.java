package net.quaritor.mobicontrol.admin;

/**
 * What the agent does when its device administrator state changes.
 */
public interface DeviceAdminHelper {
    void handleAdminActivation();

    void handleAdminDeactivation();

    void handleAdminDisableRequested();

    void handleAdminPasswordChanged();
}
