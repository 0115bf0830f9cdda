/*
 * Shows or clears a status-bar pending action for lost device admin rights, through the
 * PendingActionManager of its base class. addNotification runs on the onEnableCanceled message and
 * is also called directly by DefaultDeviceAdminHelper when admin is disabled. removeNotification
 * runs on the onEnabled message that the helper sends on activation.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * The class responsible for triggering notification if admin is disabled.
 */
@Subscriber
public class DeviceAdminNotificationManager extends BaseNotificationManager implements AdminNotificationManager {

    /**
     * Initializes instance of {@link DeviceAdminNotificationManager}.
     *
     * @param context              Instance of {@link Context}.
     * @param logger               Instance of {@link Logger}.
     * @param pendingActionManager Instance of {@link PendingActionManager}. Will be used for displaying the notification in status bar.
     */
    @Inject
    public DeviceAdminNotificationManager(final Context context, final Logger logger, final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.admin.onEnableCanceled"))
    public void addNotification() {
        final PendingAction pendingAction = createPendingAction(getContext());
        // Each call adds a new DeviceAdminPendingAction. Whether repeated adds collapse into one
        // entry is up to PendingActionManager.
        getPendingActionManager().add(pendingAction);
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.admin.onEnabled"))
    public void removeNotification() {
        // Deletes by type, so every DEVICE_ADMIN entry goes, however many were added.
        getPendingActionManager().deleteByType(PendingActionType.DEVICE_ADMIN);
    }

    private static PendingAction createPendingAction(final Context context) {
        return new DeviceAdminPendingAction(context);
    }
}
