/*
 * Base message-bus listener that keeps an Android context, a logger and a modal activity manager,
 * each checked for null at construction, for subclasses to use. Its receive only logs where the
 * message was sent. Subclasses build launch intents with createIntent and reach the context and
 * modal manager through the protected getters.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

public class BasePolicySetupEventListener implements MessageListener {
    private final Context context;
    private final Logger logger;
    private final ModalActivityManager modalActivityManager;

    @Inject
    public BasePolicySetupEventListener(final Context context,
                                        final Logger logger,
                                        final ModalActivityManager modalActivityManager) {
        // The checks run before any field is set, so a null argument fails at once instead of
        // surfacing later in createIntent or a subclass.
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(modalActivityManager, "modalActivityManager parameter can't be null.");

        this.context = context;
        this.logger = logger;
        this.modalActivityManager = modalActivityManager;
    }

    /**
     * Builds an intent for the given activity class from the stored context.
     * FLAG_ACTIVITY_NEW_TASK is needed because Android only lets a non-activity Context start an
     * activity with that flag. CLEAR_TOP closes the activities above an existing instance of the
     * target so that instance is reused. Null extras leave the intent with no extras.
     */
    protected Intent createIntent(final Class<?> activityClass, @Nullable final Bundle extras) {
        Intent dialogIntent = new Intent(context, activityClass);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extras != null) {
            dialogIntent.putExtras(extras);
        }

        return dialogIntent;
    }

    @Override
    public void receive(final Message message) {
        logger.debug("Message received, destination: " + message.getDestination());
    }

    protected final Context getContext() {
        return context;
    }

    protected ModalActivityManager getModalActivityManager() {
        return modalActivityManager;
    }
}
