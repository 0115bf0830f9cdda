package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkInterfaceType;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the traffic of each application on the cellular network (local and roaming) or on
 * Wi-Fi, as the item id says, through the shared traffic monitor.
 */
public class NetTrafficCollector extends BaseCollector {
    public static final int CELLULAR_ID = -26;
    public static final int WIFI_ID = -27;

    private final NetworkTrafficProcessMonitor monitor;
    private ScheduleListener listener;

    @Inject
    public NetTrafficCollector(@NotNull final NetworkTrafficProcessMonitor monitor) {
        Assert.notNull(monitor, "monitor parameter can't be null.");
        this.monitor = monitor;
    }

    /**
     * The listener collects at once when the network changes; it must be set before init.
     */
    public void setListener(final ScheduleListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(final CollectedItem collectedItem) {
        super.init(collectedItem);
        monitor.start(getType(), listener);
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_NET_TRAFFIC, monitor.collectUsage(getType()));
    }

    @Override
    public void cleanup() {
        super.cleanup();
        monitor.stop();
    }

    private NetworkInterfaceType getType() {
        return getCollectedItem().getId() == WIFI_ID ? NetworkInterfaceType.WiFi : NetworkInterfaceType.CellularLocal;
    }
}
