package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Device info with the installed packages, for agents signed with the platform key.
 */
@PlatformSignatureRequired
@Id("snapshot")
public class EnterpriseSnapshotModule extends SnapshotModule {

    @Override
    protected Class<? extends Snapshot> getSnapshotClass() {
        return EnterpriseSnapshot.class;
    }
}
