package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.SamsungKeyStoreLockManager;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Reboot, power off, wipe, keystore and device lockout through the device maker's API.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("device")
public class SamsungMdmV2DeviceModule extends DeviceModule {

    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding(LockDeviceCommand.NAME).to(LockDeviceCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(UnlockDeviceCommand.NAME).to(UnlockDeviceCommand.class).in(Singleton.class);
    }

    @Override
    protected Class<? extends DeviceManager> getDeviceManager() {
        return MdmV2DeviceManager.class;
    }

    @Override
    protected Class<? extends DeviceWipeManager> getDeviceWipeManager() {
        return MdmV2DeviceWipeManager.class;
    }

    @Override
    protected Class<? extends KeyStoreLockManager> getKeyStoreLockManager() {
        return SamsungKeyStoreLockManager.class;
    }
}
