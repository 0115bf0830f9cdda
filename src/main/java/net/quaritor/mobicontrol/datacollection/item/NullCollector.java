package net.quaritor.mobicontrol.datacollection.item;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;

/**
 * Collector of items the agent does not know: it collects nothing, so nothing is stored.
 */
public class NullCollector extends BaseCollector {

    @Override
    public CollectedData getCollectedData() {
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, new SotiDataBuffer());
    }
}
