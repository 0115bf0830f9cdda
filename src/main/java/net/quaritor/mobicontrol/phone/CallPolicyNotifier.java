package net.quaritor.mobicontrol.phone;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.toast.ToastService;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user, the server or both, as the call policy asks, that a call was blocked.
 */
public class CallPolicyNotifier {
    private final Context context;
    private final ToastService toastService;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public CallPolicyNotifier(@NotNull final Context context,
                              @NotNull final ToastService toastService,
                              @NotNull final MessageBus messageBus,
                              @NotNull final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
        this.toastService = toastService;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public void notify(final boolean incoming, final String number, @NotNull final CallPolicy policy) {
        final String message = context.getString(incoming ? R.string.str_incoming_call_blocked : R.string.str_outgoing_call_blocked, number);
        logger.debug("[CallPolicyNotifier][notify] - %s, user=%s, server=%s", message, policy.isNotifyUser(), policy.isNotifyServer());
        if (policy.isNotifyUser()) {
            toastService.showToast(ToastMessage.fromString(message, ToastMessage.LENGTH_LONG));
        }
        if (policy.isNotifyServer()) {
            messageBus.sendMessageSilently(DsMessage.make(message, McEvent.CUSTOM_MESSAGE));
        }
    }
}
