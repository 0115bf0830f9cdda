/*
 * Device-level actions: lock the screen, reboot, shut down and check for external storage.
 */
package net.quaritor.mobicontrol.device;

public interface DeviceManager {

    void lockScreen();

    void reboot(String reason);

    void shutdown();

    boolean isExternalStoragePresent();
}
