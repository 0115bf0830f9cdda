package net.quaritor.mobicontrol.tnc;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * The type Tc notification helper.
 */
public class TcNotificationManager extends BaseNotificationManager {

    /**
     * Instantiates Tc notification helper instance.
     *
     * @param context              the context
     * @param logger               the logger
     * @param pendingActionManager the pending action manager
     */
    @Inject
    public TcNotificationManager(final Context context, final Logger logger,
                                 final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    /**
     * Show Tc notification.
     */
    public void showTcNotification() {
        // The message and title are read from string resources through the injected context, so
        // they follow the device locale at the time of the call.
        PendingAction tcAction = new PendingAction(PendingActionType.TC_TYPE, getContext().getString(R.string.tc_policy_pending),
                getContext().getString(R.string.str_tc_title));
        getPendingActionManager().add(tcAction);
    }

    /**
     * Remove Tc notification.
     */
    public void removeTcNotification() {
        // Deletes by type, so one call removes every pending action of TC_TYPE, however many
        // showTcNotification added.
        getPendingActionManager().deleteByType(PendingActionType.TC_TYPE);
    }
}
