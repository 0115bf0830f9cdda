package net.quaritor.mobicontrol.shadows;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The Robolectric device hands out the maker's device manager stand-in as the system service
 * "enterprise_policy", as the maker's system does. Registered for all tests in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowEnterpriseContextImpl extends ShadowContextImpl {
    @RealObject
    private Context context;

    @Implementation
    @Override
    protected Object getSystemService(final String name) {
        return EnterpriseDeviceManager.SERVICE.equals(name)
                ? new EnterpriseDeviceManager(context)
                : super.getSystemService(name);
    }
}
