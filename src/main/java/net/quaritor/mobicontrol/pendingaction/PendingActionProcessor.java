/*
 * Reacts to message-bus events about pending actions. On startup and on a feature apply, it
 * prompts the user if needed and schedules the Nagger's next check. On an agent wipe it clears all
 * stored actions, and on a feature rollback it cancels the Nagger and the notification. On a newly
 * added action it refreshes the notification and opens the pending-action screen. A private
 * Handler on the injected Handler's looper serves as a short timer, so a burst of added actions
 * opens the screen only once.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * This class keeps track of the pending actions in order to execute / remind the user about the policies.
 */
@Subscribe({
        @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @To("net.quaritor.mobicontrol.agentWipe"),
        @To("net.quaritor.mobicontrol.lockdown"),
        @To("net.quaritor.mobicontrol.feature"),
        @To("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")
})
public class PendingActionProcessor implements MessageListener, Handler.Callback {

    // Passed to registerReceiver at startup, so the Nagger only gets broadcasts from senders
    // holding this permission.
    public static final String PERMISSION_RECEIVE_ALARMS = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";

    // Length in milliseconds of the window after opening the screen during which further added
    // actions don't open it again.
    private static final long PENDING_ACTIVITY_DISPLAY_DELAY = 100L;
    private static final int MSG_SHOW_PENDING_ACTIVITY = 1;

    private final PendingActionManager pendingActionManager;
    private final Context context;
    private final Nagger nagger;
    private final Logger logger;
    private final Handler delayedHandler;

    @Inject
    PendingActionProcessor(PendingActionManager pendingActionManager,
                           Context context,
                           Nagger nagger,
                           Logger logger,
                           Handler handler) {
        this.pendingActionManager = pendingActionManager;
        this.context = context;
        this.nagger = nagger;
        this.logger = logger;

        // Built with this object as its callback, so delayed messages are delivered to
        // handleMessage on the looper of the injected Handler.
        delayedHandler = new Handler(handler.getLooper(), this);
    }

    @Override
    public void receive(Message message) throws MessageListenerException {

        logger.debug("[PendingActionProcessor][receive] - begin - message: %s", message);
        if (message.isSameDestination("net.quaritor.mobicontrol.lifecycle.post_startup")) {
            handleStartup();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")) {
            pendingActionManager.deleteAll();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.feature")) {
            handleFeature(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")) {
            handleActionAdded();
        }

        logger.debug("[PendingActionProcessor][receive] - end");
    }

    private void handleStartup() {
        pendingActionManager.showActivityIfUiRequired();
        context.registerReceiver(nagger, Nagger.getIntentFilter(), PERMISSION_RECEIVE_ALARMS, null);
        nagger.scheduleNextCheck(context);
    }

    private void handleFeature(Message message) {
        if (message.isSameAction("rollback")) {
            cancelInternal();
        } else if (message.isSameAction("apply")) {
            pendingActionManager.showActivityIfUiRequired();
            nagger.scheduleNextCheck(context);
        }
    }

    private void handleActionAdded() {
        // Passing false makes the manager treat this as a new action, so a shown notification
        // sounds and vibrates whatever the action types say.
        pendingActionManager.refreshNotificationStatus(false);
        logger.debug("[PendingActionProcessor][handleActionAdded] Got new action");
        // A queued MSG_SHOW_PENDING_ACTIVITY means the screen was opened less than 100 ms ago. For
        // example, three actions added within 50 ms open the screen once, while each of them still
        // refreshes the notification.
        if (delayedHandler.hasMessages(MSG_SHOW_PENDING_ACTIVITY)) {
            logger.debug("[PendingActionProcessor][handleActionAdded] Activity was just shown");
        } else {
            pendingActionManager.showPendingActionActivity();
            delayedHandler.sendEmptyMessageDelayed(MSG_SHOW_PENDING_ACTIVITY, PENDING_ACTIVITY_DISPLAY_DELAY);
        }
    }

    private void cancelInternal() {
        nagger.cancel();
        pendingActionManager.cancelPendingActionNotification();
    }

    @Override
    public boolean handleMessage(final android.os.Message msg) {
        if (msg.what == MSG_SHOW_PENDING_ACTIVITY) {
            logger.debug("[PendingActionProcessor][handleActionAdded] Grace period finished");
            // Clears any copy still queued, so the next added action opens the screen again.
            delayedHandler.removeMessages(MSG_SHOW_PENDING_ACTIVITY);
        }

        return true;  
    }
}
