package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.device.security.DefaultKeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.command.KeyStoreCommand;
import net.quaritor.mobicontrol.identification.DeviceSerialNumber;
import net.quaritor.mobicontrol.labels.CustomAttributesSnapshotItem;
import net.quaritor.mobicontrol.module.Id;

/**
 * Device actions through the platform's own managers, and the serial number and custom
 * attributes in device info.
 */
@Id("device")
public class DeviceModule extends BaseDeviceModule {

    @Override
    protected void configure() {
        super.configure();
        bind(DeviceManager.class).to(getDeviceManager()).in(Singleton.class);
        bind(DeviceWipeManager.class).to(getDeviceWipeManager()).in(Singleton.class);
        bind(KeyStoreLockManager.class).to(getKeyStoreLockManager()).in(Singleton.class);
        getScriptCommandBinder().addBinding(KeyStoreCommand.NAME).to(KeyStoreCommand.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding(DeviceSerialNumber.NAME).to(DeviceSerialNumber.class);
        getSnapshotItemBinder().addBinding(CustomAttributesSnapshotItem.NAME).to(CustomAttributesSnapshotItem.class);
    }

    protected Class<? extends DeviceManager> getDeviceManager() {
        return DefaultDeviceManager.class;
    }

    protected Class<? extends DeviceWipeManager> getDeviceWipeManager() {
        return DevicePolicyBasedDeviceWipeManager.class;
    }

    protected Class<? extends KeyStoreLockManager> getKeyStoreLockManager() {
        return DefaultKeyStoreLockManager.class;
    }
}
