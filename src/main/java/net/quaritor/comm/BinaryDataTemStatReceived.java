package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Handles notification from the Data Server that the device statistics have been successufully received and processed. In
 * response, the MobiControl Service deletes the corresponding statistics data from the cache.
 * 
 * 
 */

public class BinaryDataTemStatReceived extends BinaryDataMsgStrategy {

	private final DataCollectionEngine dataCollectionEngine;

	/**
	 * This class is instantiated only b the framework.
	 * 
	 */
	@Inject
	public BinaryDataTemStatReceived(final OutgoingConnection outgoingConnection,
			final Logger logger, final DataCollectionEngine dataCollectionEngine) {
		super(logger, outgoingConnection);

		Assert.notNull(dataCollectionEngine, "dataCollectionEngine parameter can't be null."); //$NON-NLS-1$

		this.dataCollectionEngine = dataCollectionEngine;

	}

	@Override
	public void processMessage(final CommBinaryDataMsg binaryMessage) throws IOException {
		// Layout read here: 4-byte item id, 8-byte time, a 4-byte size field that is discarded,
		// then a 4-byte rule id.
		final SotiDataBuffer buf = binaryMessage.getBinary();

		// Reads from the start of the buffer wherever its position was left.
		buf.setPosition(0);

		// read 4 byte integer value
		final int itemId = buf.readInt();

		// read 8 byte long value
		long time = buf.readLong();

		// skip the size field
		buf.readInt();

		// read 4 byte integer value
		final int ruleid = buf.readInt();

		// Unlike BinaryDataStatReceived, this passes the rule id read from the message rather than
		// 0.
		dataCollectionEngine.removeData(itemId, ruleid, time);

		// send a response to the server
		sendResponse(binaryMessage);

	}
}
