package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.platform.MethodId;

/**
 * Device info without the installed packages, for agents that cannot install packages.
 */
@Id("snapshot")
public class SnapshotModule extends BaseSnapshotModule {

    @Override
    protected void configure() {
        super.configure();
        bind(Snapshot.class).to(getSnapshotClass()).in(Singleton.class);
    }

    @Override
    protected void configureSnapshotItems(final MapBinder<String, SnapshotItem> mapBinder) {
        super.configureSnapshotItems(mapBinder);
        mapBinder.addBinding(DeviceSpecInfo.NAME).to(DeviceSpecInfo.class);
        mapBinder.addBinding(PasscodeIsCompliantWithProfiles.NAME).to(PasscodeIsCompliantWithProfiles.class);
    }

    protected Class<? extends Snapshot> getSnapshotClass() {
        return GenericSnapshot.class;
    }

    /**
     * The management method the agent runs with: the highest id of its active management APIs.
     */
    @Provides
    @MethodId
    Integer provideMethodId(final AgentConfiguration configuration) {
        int methodId = Mdm.LOWEST_MDM_ID;
        for (final Mdm mdm : configuration.getApiConfiguration().getActiveMdms()) {
            methodId = Math.max(methodId, mdm.getMdmId());
        }
        return methodId;
    }
}
