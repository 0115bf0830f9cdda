/*
 * Concrete keystore lock manager that keeps all base behaviour but refuses password unlocks. As a
 * result, requestUnlock on platforms below 14 always falls through to the system dialog or to a
 * queued pending action.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.Platform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class DefaultKeyStoreLockManager extends BaseSystemKeyStoreLockManager {

    @Inject
    public DefaultKeyStoreLockManager(@NotNull Context context, @Platform int platformVersion,
                                      @NotNull PendingActionManager pendingActionManager,
                                      @NotNull KeyStoreStatusManager keyStoreStatusManager,
                                      @NotNull MessageBus messageBus, @NotNull Logger logger) {
        super(context, platformVersion, pendingActionManager, keyStoreStatusManager, messageBus, logger);

    }

    /**
     * Always returns false after logging, so the password step in requestUnlock never succeeds
     * with this class.
     */
    @Override
    public boolean unlockWithPassword(String password) {
        getLogger().warn("[%s][unlockWithPassword] - not supported!", getTag());
        return false;
    }

}
