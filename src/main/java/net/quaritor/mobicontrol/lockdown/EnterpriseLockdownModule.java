package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Lockdown of a platform-signed agent, which turns the other launchers off itself.
 */
@Id("lockdown")
@PlatformSignatureRequired
public class EnterpriseLockdownModule extends BaseLockdownModule {

    @Override
    protected Class<? extends LockdownManager> getLockdownManager() {
        return EnterpriseLockdownManager.class;
    }
}
