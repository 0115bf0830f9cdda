/*
 * Builds the pending action entry shown when device admin rights are lost, with type DEVICE_ADMIN
 * and a title and description from string resources. DeviceAdminNotificationManager deletes
 * entries by that type.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Instance of the pending action when device admin permission is lost.
 */
public class DeviceAdminPendingAction extends PendingAction {

    /**
     * Initializes the instance of {@link DeviceAdminPendingAction} with need description and text.
     * @param context - application context
     */
    public DeviceAdminPendingAction(final Context context) {
        super(PendingActionType.DEVICE_ADMIN,
                context.getString(R.string.str_pending_device_admin_policy),
                context.getString(R.string.str_pending_device_admin_policy_descr));
    }
}
