package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.datacollection.item.AvailableExternalStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableInternalStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableMemoryCollector;
import net.quaritor.mobicontrol.datacollection.item.AvailableSdCardStorageCollector;
import net.quaritor.mobicontrol.datacollection.item.BatteryCollector;
import net.quaritor.mobicontrol.datacollection.item.BssidCollector;
import net.quaritor.mobicontrol.datacollection.item.CellularCarrierCollector;
import net.quaritor.mobicontrol.datacollection.item.CellularSignalCollector;
import net.quaritor.mobicontrol.datacollection.item.NetTrafficCollector;
import net.quaritor.mobicontrol.datacollection.item.RssiCollector;
import net.quaritor.mobicontrol.datacollection.item.SSIDCollector;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Data collection: the collectors by item id, the engine that schedules them and the command
 * that reloads their schedules.
 */
@Id("data-collection")
public class DataCollectionModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(DataCollectionEngine.class).in(Singleton.class);
        bind(NetworkTrafficProcessMonitor.class).in(Singleton.class);
        bind(LocationTimeoutListener.class).in(Singleton.class);
        configureCollectors(MapBinder.newMapBinder(binder(), Integer.class, Collector.class));
        getScriptCommandBinder().addBinding(DataCollectionSchedulerCommand.NAME).to(DataCollectionSchedulerCommand.class).in(Singleton.class);
    }

    protected void configureCollectors(final MapBinder<Integer, Collector> collectors) {
        collectors.addBinding(BatteryCollector.ID).to(BatteryCollector.class);
        collectors.addBinding(AvailableMemoryCollector.ID).to(AvailableMemoryCollector.class);
        collectors.addBinding(AvailableInternalStorageCollector.ID).to(AvailableInternalStorageCollector.class);
        collectors.addBinding(SSIDCollector.ID).to(SSIDCollector.class);
        collectors.addBinding(RssiCollector.ID).to(RssiCollector.class);
        collectors.addBinding(CellularCarrierCollector.ID).to(CellularCarrierCollector.class);
        collectors.addBinding(CellularSignalCollector.ID).to(CellularSignalCollector.class);
        collectors.addBinding(BssidCollector.ID).to(BssidCollector.class);
        collectors.addBinding(AvailableExternalStorageCollector.ID).to(AvailableExternalStorageCollector.class);
        collectors.addBinding(AvailableSdCardStorageCollector.ID).to(AvailableSdCardStorageCollector.class);
        collectors.addBinding(NetTrafficCollector.CELLULAR_ID).to(NetTrafficCollector.class);
        collectors.addBinding(NetTrafficCollector.WIFI_ID).to(NetTrafficCollector.class);
    }
}
