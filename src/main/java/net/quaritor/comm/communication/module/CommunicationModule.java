package net.quaritor.comm.communication.module;

import java.util.Map;

import net.quaritor.comm.BinaryCollectionStatRequest;
import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.BinaryDataStatReceived;
import net.quaritor.comm.BinaryDataTemStatReceived;
import net.quaritor.comm.BinaryDataTemStatRequest;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's connection to the deployment server; binary data messages carry the collected
 * device statistics.
 */
@Id("comm")
public class CommunicationModule extends BaseCommunicationModule {

    @Override
    protected void configureBinaryMessageStrategies(
            final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> configuredBinaryStrategies) {
        configuredBinaryStrategies.put(CommBinaryDataSubType.BT_DEVICE_STATS, BinaryCollectionStatRequest.class);
        configuredBinaryStrategies.put(CommBinaryDataSubType.BT_DEVICE_STATS_RECEIVED, BinaryDataStatReceived.class);
        configuredBinaryStrategies.put(CommBinaryDataSubType.TEM_DEVICE_STATS, BinaryDataTemStatRequest.class);
        configuredBinaryStrategies.put(CommBinaryDataSubType.TEM_DEVICE_STATS_RECEIVED, BinaryDataTemStatReceived.class);
    }
}
