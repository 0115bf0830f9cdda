package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Super class to implement Android 3.0+ way to silent admin activation
 * If agent already admin - just activate. That will update admin active permissions
 * If agent not admin - will activate admin
 * In case of refreshing of active permission list. Verify that used permission granted.
 * Same can be done thru  of platform {@code DevicePolicyManager#setActiveAdmin(ComponentName, boolean)}
 */
public class Plus30DeviceAdministrationManager implements MdmDeviceAdministrationManager {
    private final ComponentName adminComponent;
    private final Logger logger;
    private final DevicePolicyManager devicePolicyManager;
    private final Context context;

    @Inject
    public Plus30DeviceAdministrationManager(
            @Admin ComponentName adminComponent,
            Context context,
            Logger logger) {
        this.adminComponent = adminComponent;
        this.logger = logger;
        this.context = context;
        this.devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void enableAdmin() {
        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - begin");

        // There are three outcomes. An inactive admin is activated with false. An active admin
        // with an ungranted used policy is set again with true. An active admin with all policies
        // granted is left untouched.
        boolean enabled = devicePolicyManager.isAdminActive(adminComponent);

        if (enabled) {
            if (checkIsRefreshing()) {
                logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate-refreshing]");

                // activate admin just to verify what permissions already granted or not.
                // Prevent meaningless admin "re-activation"
                devicePolicyManager.setActiveAdmin(adminComponent, true);
            }
        } else {
            logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate]");

            // false is passed only when the admin is not yet active.
            devicePolicyManager.setActiveAdmin(adminComponent, false);
        }

        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - end");

    }

    private boolean checkIsRefreshing() {
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - begin");

        final DeviceAdminInfo deviceAdminInfo;
        try {
            // The platform no longer hands out the admin info: it is read from the receiver's meta-data.
            final ResolveInfo receiver = new ResolveInfo();
            receiver.activityInfo = context.getPackageManager().getReceiverInfo(adminComponent, PackageManager.GET_META_DATA);
            deviceAdminInfo = new DeviceAdminInfo(context, receiver);
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            logger.error("[Plus30DeviceAdministrationManager][checkIsRefreshing] - no admin info", e);
            return false;
        }
        Iterable<DeviceAdminInfo.PolicyInfo> newPolicies = deviceAdminInfo.getUsedPolicies();
        // Returns true on the first used policy that is not granted. An empty policy list yields
        // false, so no refresh happens.
        for (DeviceAdminInfo.PolicyInfo pi : newPolicies) {
            if (!devicePolicyManager.hasGrantedPolicy(adminComponent, pi.ident)) {
                logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [refreshing]");
                return true;
            }
        }

        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [not-refreshing]");

        return false;
    }

}
