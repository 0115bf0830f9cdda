package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Signed with the platform key, the agent formats removable cards itself when it wipes.
 */
@Id("device")
@PlatformSignatureRequired
public class PlusDeviceModule extends DeviceModule {

    @Override
    protected Class<? extends DeviceWipeManager> getDeviceWipeManager() {
        return PlusDeviceWipeManager.class;
    }
}
