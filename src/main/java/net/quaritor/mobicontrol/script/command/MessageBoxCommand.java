/*
 * Shows a script-supplied message as a modal box and records it in the message center. The
 * arguments are the message text, an optional timeout and an optional message type. Quotes are
 * stripped from the text, and literal "\r\n" sequences become line breaks. The modal starts only
 * when the screen is on and the keyguard is not restricting input. In that case the message center
 * entry is marked read, otherwise unread, and the command returns OK either way.
 */
package net.quaritor.mobicontrol.script.command;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagecenter.MessageCenterService;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.NumberUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class MessageBoxCommand implements ScriptCommand {
    public static final String NAME = "showmessagebox";

    private final Context context;
    private final ModalActivityManager modalActivityManager;
    private final Logger logger;
    private final MessageCenterService messageCenterService;

    @Inject
    MessageBoxCommand(Context context, ModalActivityManager modalActivityManager, Logger logger, MessageCenterService messageCenterService) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(modalActivityManager, "modalActivityManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(logger, "messageCenterService parameter can't be null.");
        this.messageCenterService = messageCenterService;
        this.context = context;
        this.modalActivityManager = modalActivityManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(@NotNull String[] arguments) {
        int len = arguments.length;
        // An empty array fails. Only the message text is required.
        if (len < 1) {
            logger.error("[MessageBoxCommand][execute] not enough parameters for %s: %s", NAME, arguments);
            return CommandResult.failed();
        }
        String message = clearMessageContents(arguments[0]);
        int timeout = readTimeout(arguments);
        MessageType messageType = readMessageType(arguments);

        final MessageBoxIcon iconType = messageType.getIconType();
        logger.debug("[MessageBoxCommand][execute] Message type: %s, timeout: %s", messageType, timeout);

        final MessageBoxParams params = new MessageBoxParams()
                .withMessage(message)
                .withTimeOut(timeout)
                .withIconType(iconType)
                .withType(messageType.getId());

        return notifyMessage(params);
    }

    @NotNull
    private String clearMessageContents(String message) {
        // Replaces the four-character literal sequence backslash r backslash n as typed in a
        // script, not a real CR LF. For example, a script text "a\r\nb" becomes two lines.
        return StringUtils.removeQuotes(message).replace("\\r\\n", "\n");
    }

    private CommandResult notifyMessage(MessageBoxParams params) {
        logger.debug("[MessageBoxCommand][notifyMessage] Sending message box: %s", params);
        // Records whether the modal was shown. The message center stores this value as the read
        // flag.
        boolean read = false;
        if (isScreenOn()) {
            modalActivityManager.startModalActivity(context, params.createIntent(context));
            read = true;
        }
        // Added whether or not the modal was shown, with the same text, timeout and type taken
        // from params.
        messageCenterService.addMessage(params.getMessage(), read, params.getAutocloseTimeout(), params.getType());

        return CommandResult.OK;

    }

    /**
     * A lit screen is not enough: a keyguard in restricted-input mode also counts as not on, so
     * the modal is not launched behind the lock screen.
     */
    private boolean isScreenOn() {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn() && !myKM.inKeyguardRestrictedInputMode();
    }

    private int readTimeout(String[] arguments) {
        // {"hi"} and {"hi","NO_TIMER"} both give 0, and the NO_TIMER check ignores case.
        // {"hi","30"} gives whatever NumberUtils.convertToInt returns for "30".
        return arguments.length > 1 && !"NO_TIMER".equalsIgnoreCase(arguments[1])
                ? NumberUtils.convertToInt(arguments[1])
                : 0;
    }

    private MessageType readMessageType(String[] arguments) {
        // Without a third argument the default type is used. Otherwise the name is resolved by
        // MessageType.getMessageType.
        return arguments.length > 2 ? MessageType.getMessageType(arguments[2]) : MessageType.getDefaultMessageType();
    }
}
