/*
 * No-op DeviceWipeManager: both wipe requests return without doing anything.
 */
package net.quaritor.pocketcontroller.main;

import net.quaritor.mobicontrol.device.DeviceWipeManager;

public class DeviceWipeManagerStub implements DeviceWipeManager {

    @Override
    public void wipeDevice() {
        // do nothing
    }

    @Override
    public void wipeDeviceAndExternalStorage() {
        // do nothing
    }
}
