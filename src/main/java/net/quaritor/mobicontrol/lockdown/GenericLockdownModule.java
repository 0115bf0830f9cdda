package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Lockdown for any device: the kiosk must be made the home screen, which a pending action asks
 * the user to do.
 */
@Id("lockdown")
public class GenericLockdownModule extends BaseLockdownModule {

    @Override
    protected void configure() {
        super.configure();
        getPendingActionWorkerBinder().addBinding(PendingActionType.GENERIC_LOCKDOWN).to(GenericLockdownPendingActionFragment.class);
    }

    @Override
    protected Class<? extends LockdownManager> getLockdownManager() {
        return GenericLockdownManager.class;
    }

    @Override
    protected Class<? extends LockdownProcessor> getLockdownProcessor() {
        return GenericLockdownProcessor.class;
    }
}
