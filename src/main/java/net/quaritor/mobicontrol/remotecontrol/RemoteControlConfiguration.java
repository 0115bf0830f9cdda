package net.quaritor.mobicontrol.remotecontrol;

/**
 * Remote-control flags of the device configuration, sent to the desktop in the handshake.
 */
public interface RemoteControlConfiguration {

    int getRemoteControlConfiguration();
}
