package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the managers that raise and clear one feature's pending actions.
 */
public abstract class BaseNotificationManager {

    private final Context context;
    private final Logger logger;
    private final PendingActionManager pendingActionManager;

    protected BaseNotificationManager(@NotNull final Context context,
                                      @NotNull final Logger logger,
                                      @NotNull final PendingActionManager pendingActionManager) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        this.context = context;
        this.logger = logger;
        this.pendingActionManager = pendingActionManager;
    }

    protected Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }
}
