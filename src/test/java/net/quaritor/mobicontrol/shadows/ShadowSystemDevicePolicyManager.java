package net.quaritor.mobicontrol.shadows;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * The Robolectric device answers the platform's hidden call by which a system application makes
 * itself device administrator without asking the user. Registered for all tests in
 * robolectric.properties.
 */
@Implements(DevicePolicyManager.class)
public class ShadowSystemDevicePolicyManager extends ShadowDevicePolicyManager {

    @Implementation
    protected void setActiveAdmin(final ComponentName admin, final boolean refreshing) {
        setActiveAdmin(admin);
    }
}
