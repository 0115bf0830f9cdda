/*
 * Pending action of type GENERIC_LOCKDOWN with localized title and description, carrying the
 * GENERIC_LOCKDOWN_PENDING_ACTION apply message that GenericLockdownManager subscribes to for
 * opening the confirmation dialog.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

public class GenericLockdownPendingAction extends PendingAction {

    public GenericLockdownPendingAction(Context context) {
        super(PendingActionType.GENERIC_LOCKDOWN,
                context.getString(R.string.str_pending_generic_lockdown_config_required_title),
                context.getString(R.string.str_pending_generic_lockdown_config_required_description),
                Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION", "apply"));
    }
}
