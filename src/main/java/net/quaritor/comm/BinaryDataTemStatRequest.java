/*
 * Stats request for TEM data: it draws items from the engine's TEM set, tags their messages
 * TEM_DEVICE_STATS and extends the common header with the first record's rule id.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Builds the binary messages with TEM collected data which get sent to Data Server.
 * 
 * 
 */
public class BinaryDataTemStatRequest extends BinaryDataStatRequest {

	private final DataCollectionEngine dataCollectionEngine;

	/**
	 * This class is instantiated only b the framework.
	 */
	@Inject
	/* package */BinaryDataTemStatRequest(final OutgoingConnection outgoingConnection,
			final Logger logger, final DataCollectionEngine dataCollectionEngine) {
		super(outgoingConnection, logger, dataCollectionEngine);
		this.dataCollectionEngine = dataCollectionEngine;
	}
	
	@Override
	protected void buildMessageHeader(SotiDataBuffer buffer, CollectedDataRecord record, int recordsSize) {
		super.buildMessageHeader(buffer, record, recordsSize);
		// Appended after the base fields, so the rule id is the last header field before the
		// payload.
		buffer.writeInt(record.getRuleId());
	}

	@Override
	public void processMessage(final CommBinaryDataMsg binaryMessage) throws IOException {
		// get cached data
		Iterable<CollectedItem> list = dataCollectionEngine
				.getCollectedItemsForTem();

		// convert
		serializeCachedData(list, CommBinaryDataSubType.TEM_DEVICE_STATS);

		// Sent only after serializeCachedData has passed every item message to the connection.
		sendResponse(binaryMessage);
	}
}
