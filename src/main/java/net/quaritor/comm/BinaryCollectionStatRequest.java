/*
 * Answers a request for collected device statistics. The engine's data-collection items go to the
 * inherited serializeCachedData, which sends one BT_DEVICE_STATS message per item that has
 * records. Only after that is the reply to the request itself sent.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Set;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Builds the response for BT/Legacy collected data
 * 
 * 
 */
public class BinaryCollectionStatRequest extends BinaryDataStatRequest {

	/**
	 * Held here as well because the base class keeps its own copy private.
	 */
	private final DataCollectionEngine dataCollectionEngine;

	/**
	 * This class is instantiated only b the framework.
	 * 
	 */
	@Inject
	/* package */BinaryCollectionStatRequest(final OutgoingConnection outgoingConnection,
			final Logger logger, final DataCollectionEngine dataCollectionEngine) {
		super(outgoingConnection, logger, dataCollectionEngine);
		this.dataCollectionEngine = dataCollectionEngine;
	}

	@Override
	public void processMessage(final CommBinaryDataMsg binaryMessage) throws IOException {
		// get cached data
		final Set<CollectedItem> list = dataCollectionEngine
				.getCollectedItemsForDataCollection();

		// convert
		serializeCachedData(list, CommBinaryDataSubType.BT_DEVICE_STATS);

		// Runs after every item message has been passed to the connection, so the reply follows
		// the data.
		sendResponse(binaryMessage);
	}
}
