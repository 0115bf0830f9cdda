package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Plus from Android 3.0: the platform-signed agent makes itself administrator without asking.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.HONEYCOMB)
@Id("admin")
@PlatformSignatureRequired
public class Plus30AdminModule extends AdminModule {
    @Override
    protected void configure() {
        super.configure();
        bind(MdmDeviceAdministrationManager.class).to(Plus30DeviceAdministrationManager.class).in(Singleton.class);
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
    }
}
