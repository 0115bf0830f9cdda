package net.quaritor.pocketcontroller.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlAccessPolicy;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.MessageBoxDialogActivityModified;
import net.quaritor.pocketcontroller.ui.MissedPromptDialogActivity;
import net.quaritor.remotecontrol.RemoteControlEventListener;

/**
 * Turns session events into the app's local broadcasts, asks the user's questions in a message
 * box and gives the password of the options screen.
 */
@Singleton
public class PocketControllerRemoteControlEventListener implements RemoteControlEventListener, RemoteControlAccessPolicy {

    private static final int IDNO = 7;
    private static final int IDTIMEOUT = 32000;
    private static final long MILLIS_IN_SECOND = 1000;

    private final Context context;
    private final LocalBroadcastManager broadcastManager;
    private final PocketControllerSettings settings;
    private final DialogManager dialogManager;
    private final Logger logger;

    @Inject
    public PocketControllerRemoteControlEventListener(final Context context, final LocalBroadcastManager broadcastManager,
                                                      final PocketControllerSettings settings,
                                                      final DialogManager dialogManager, final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(broadcastManager, "broadcastManager parameter can't be null.");
        Assert.notNull(settings, "settings parameter can't be null.");
        Assert.notNull(dialogManager, "dialogManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
        this.broadcastManager = broadcastManager;
        this.settings = settings;
        this.dialogManager = dialogManager;
        this.logger = logger;
    }

    @Override
    public String getPassword() {
        return settings.getPasswordFlag() ? settings.getPassword() : null;
    }

    /**
     * A connection is accepted without asking unless the options ask for it. A question left
     * unanswered counts as refused and tells the user so.
     */
    @Override
    public int askMessageBox(final int type, final String caption, final String text, final int flags, final int timeout) {
        if ((flags & RemoteControlCmdEngine.ASK_ACCEPT_CONNECTION) != 0 && !settings.getUserMustAcceptConnectionFlag()) {
            return RemoteControlCmdEngine.IDYES;
        }
        int answer;
        try {
            answer = showMessageBoxDialog(type, caption, text, timeout).waitResult(timeout * MILLIS_IN_SECOND);
        } catch (final InterruptedException e) {
            answer = IDTIMEOUT;
        }
        logger.info("[PocketControllerRemoteControlEventListener][askMessageBox] - answer: %d", answer);
        if (answer == IDTIMEOUT) {
            context.startActivity(new Intent(context, MissedPromptDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            answer = IDNO;
        }
        return answer;
    }

    @Override
    public void promptMessageBox(final int type, final String caption, final String text, final int timeout) {
        showMessageBoxDialog(type, caption, text, timeout);
    }

    @Override
    public void showMessageBox(final int type, final String caption, final String text, final int timeout) {
        showMessageBoxDialog(type, caption, text, timeout);
    }

    @Override
    public void eventUpdate(final int type, final String msgParam) {
        final String action;
        switch (type) {
            case START: action = PocketControllerRemoteControlEngine.RC_SESSION_STARTED_ACTION; break;
            case STOPPED: action = PocketControllerRemoteControlEngine.RC_SESSION_STOPPED_ACTION; break;
            case HANDSHAKE_DONE: action = PocketControllerRemoteControlEngine.RC_SESSION_HANDSHAKE_DONE_ACTION; break;
            case LOGIN_REQUIRED: action = PocketControllerRemoteControlEngine.RC_SESSION_LOGIN_ACTION; break;
            default: return;
        }
        broadcastManager.sendBroadcast(new Intent(action));
    }

    private ModalActivityDialog showMessageBoxDialog(final int type, final String caption, final String text, final int timeout) {
        final Intent intent = new MessageBoxParams()
                .withMessage(text == null ? "" : text)
                .withTitle(caption == null ? "" : caption)
                .withIconType(MessageBoxIcon.QUESTION)
                .withTimeOut(timeout)
                .withTimeoutResultCode(IDTIMEOUT)
                .withType(type)
                .createIntent(context)
                .setClass(context, MessageBoxDialogActivityModified.class);
        final ModalActivityDialog dialog = new ModalActivityDialog(dialogManager, context, intent);
        dialog.showDialog();
        return dialog;
    }
}
