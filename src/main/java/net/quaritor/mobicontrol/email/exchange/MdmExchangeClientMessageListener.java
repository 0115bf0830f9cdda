/*
 * Opens the stock email app once email configuration finishes. When a message arrives on the
 * Samsung email CONFIGURED destination, it builds a VIEW intent limited to the com.android.email
 * package, adds FLAG_ACTIVITY_NEW_TASK and starts it through the injected context. The message
 * contents are not read.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the email client once the Samsung email configuration is done.
 */
@Subscriber
public class MdmExchangeClientMessageListener {
    private static final String COM_ANDROID_EMAIL = "com.android.email";
    private final Context context;
    private final Logger logger;

    @Inject
    public MdmExchangeClientMessageListener(
            @NotNull final Context context,
            @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.samsung.email.CONFIGURED"))
    public void onEmailConfigured(final Message message) throws MessageListenerException {
        logger.debug("[MdmExchangeClientMessageListener][onEmailConfigured] - starting email client");
        final Intent mailClient = new Intent(Intent.ACTION_VIEW);
        mailClient.setPackage(COM_ANDROID_EMAIL);
        // Android requires a new task when an activity is started from a context that is not an
        // Activity, which the injected context need not be.
        mailClient.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mailClient);
    }
}
