/*
 * Lockdown processor that makes starting lockdown depend on the default-home setting. Each apply
 * first enables the lockdown activities; if the default-home check passes, or a GENERIC_LOCKDOWN
 * pending action is already queued, it continues with the normal start, otherwise it queues the
 * pending action that prompts the user.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProvider;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLockdownClientProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

public class GenericLockdownProcessor extends DefaultLockdownProcessor {

    private final Context context;
    private final LockdownManager lockdownManager;
    private final PendingActionManager pendingActionManager;
    /**
     * Same instance as the one passed to the superclass, kept here because the superclass field is
     * private.
     */
    private final LockdownLauncherService lockdownLauncherService;

    @Inject
    public GenericLockdownProcessor(LockdownStorage lockdownStorage,
                                    LockdownManager lockdownManager,
                                    SpeedLbsProvider provider,
                                    SpeedLockdownClientProvider providerClientFactory,
                                    AdminContext adminContext,
                                    ExecutionPipeline executionPipeline,
                                    MessageBus messageBus,
                                    LockdownTemplateService lockdownTemplateService,
                                    LockdownRestrictionsService lockdownRestrictionsService,
                                    LockdownLauncherService lockdownLauncherService,
                                    PendingActionManager pendingActionManager,
                                    Context context,
                                    Logger logger) {
        super(lockdownStorage, provider, providerClientFactory, adminContext, executionPipeline, messageBus, lockdownTemplateService,
                lockdownRestrictionsService, lockdownLauncherService, logger);
        this.context = context;
        this.lockdownManager = lockdownManager;
        this.pendingActionManager = pendingActionManager;
        this.lockdownLauncherService = lockdownLauncherService;

    }

    @Override
    public void applyLockdown() throws LockDownException {
        lockdownLauncherService.enableLockdownActivities();

        // Until MobiControl is the default home, ask the user via a pending action
        if (lockdownManager.isMobiControlDefaultHomeActivity() || pendingActionManager.hasPendingActionsByType(PendingActionType.GENERIC_LOCKDOWN)) {
            super.applyLockdown();
        } else {
            pendingActionManager.add(new GenericLockdownPendingAction(context));
        }
    }
}
