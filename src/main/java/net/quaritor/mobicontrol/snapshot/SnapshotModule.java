package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.Id;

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
    }

    protected Class<? extends Snapshot> getSnapshotClass() {
        return GenericSnapshot.class;
    }
}
