/*
 * Answers admin status and removes admin rights by asking the system DevicePolicyManager about the
 * component returned by getDeviceAdmin. isAdminActive queries the system on every call, and
 * disableAdmin uses that check first, so removal is requested only for an active admin.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Implementation of {@link DeviceAdministrationManager} that uses {@link DevicePolicyManager}
 * to determine if admin is active and disable admin if it is active.
 */
public class DefaultAdministrationManager extends BaseAdministrationManager {

    private final DevicePolicyManager devicePolicyManager;

    /**
     * Initializes instance of {@code DefaultAdministrationManager}.
     * @param context Instance of {@link Context}.
     * @param devicePolicyManager Instance of {@link DevicePolicyManager}. Will be used to determine admin status and disable admin.
     * @param adminComponent Instance of {@link ComponentName} as a handle to admin component.
     */
    @Inject
    public DefaultAdministrationManager(final Context context, final DevicePolicyManager devicePolicyManager,
                                        @Admin final ComponentName adminComponent) {
        super(context, adminComponent);
        Assert.notNull(devicePolicyManager, "devicePolicyManager can't be null.");
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isAdminActive() {
        // Live query on each call. AdminContext takes this value only once, when it is built.
        return this.devicePolicyManager.isAdminActive(getDeviceAdmin());
    }

    @Override
    public void disableAdmin() {
        if(isAdminActive()) {
            // Skipped when the admin is inactive, so a second call to disableAdmin does nothing.
            this.devicePolicyManager.removeActiveAdmin(getDeviceAdmin());
        }
    }
}
