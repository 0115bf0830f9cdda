/*
 * Keeps the device-server authentication pending action and the socket auto-reconnect flag in step
 * with enrollment events from the message bus. An error message carrying an authentication server
 * code replaces any DS_AUTH pending action with a new one holding that code and disables
 * auto-reconnect. A device-ready message deletes DS_AUTH actions and re-enables auto-reconnect.
 * Other error codes and other destinations change nothing.
 */
package net.quaritor.mobicontrol.enrollment;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.ServerCode;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;

@Subscribe({
        @To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @To("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")})
public class EnrollmentLifecycleListener implements MessageListener {

    private final Logger logger;
    private final PendingActionManager pendingActionManager;
    private final Context context;
    private final SocketConnectionSettings socketConnectionSettings;

    @Inject
    public EnrollmentLifecycleListener(final Logger logger,
                                       final PendingActionManager pendingActionManager,
                                       final Context context, final SocketConnectionSettings socketConnectionSettings) {
        this.logger = logger;
        this.pendingActionManager = pendingActionManager;
        this.context = context;
        this.socketConnectionSettings = socketConnectionSettings;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[EnrollmentLifecycleListener][receive] - begin - message: %s", message);
        // The two branches match the two subscribed destinations. The device-ready check comes
        // first, and a message matching neither is only logged.
        if(message.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")){
            removeNotification();
        }else if(message.isSameDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            // The code is decoded from the message's extra bundle. Only codes accepted by
            // isAuthenticationCode add a notification; other server errors are ignored here.
            ServerCode code = ServerCode.fromBundle(message.getExtraData());
            if(EnrollmentAuthenticationHelper.isAuthenticationCode(code)){
                addNotification(code);
            }
        }

        logger.debug("[EnrollmentLifecycleListener][receive] - end");
    }

    private void addNotification(ServerCode code){
        // Existing DS_AUTH actions are deleted first, so repeated failures replace the action
        // instead of stacking them. For example, two auth failures in a row leave an action
        // holding the second code.
        pendingActionManager.deleteByType(PendingActionType.DS_AUTH);
        // code.toBundle() attaches the triggering server code to the action.
        PendingAction pendingAction = new PendingAction(PendingActionType.DS_AUTH,
                context.getString(R.string.str_pending_ds_authentication_required),
                context.getString(R.string.str_pending_ds_authentication_required_description),
                code.toBundle());
        pendingActionManager.add(pendingAction);
        // Auto-reconnect is turned off after an authentication failure, and back on once the
        // device is configured.
        socketConnectionSettings.setDisableAutoReconnect(true);
    }

    private void removeNotification(){
        // Runs on device ready even when no DS_AUTH action exists. It undoes both effects of
        // addNotification: the action is removed and auto-reconnect is re-enabled.
        pendingActionManager.deleteByType(PendingActionType.DS_AUTH);
        socketConnectionSettings.setDisableAutoReconnect(false);
    }
}
