package net.quaritor.mobicontrol.ui.models;

/**
 * What the device configuration screen shows about the device and the agent.
 */
public interface DeviceConfigurationModel {

    String getIpAddress();

    String getManufacturer();

    String getModel();

    String getOsVersion();

    String getDeviceName();

    boolean isConfigured();

    boolean isUnenrollBlocked();

    boolean isAdminActive();

    String getConfigurationDetails();

    String getAgentVersion();
}
