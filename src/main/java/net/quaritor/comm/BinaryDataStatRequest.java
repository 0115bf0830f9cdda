/*
 * Turns cached collected data into outbound binary messages. A subclass's processMessage picks a
 * set of items and a subtype and calls serializeCachedData. For each item, that method asks the
 * engine for the records, writes a header through the overridable buildMessageHeader, appends the
 * raw record bytes and sends the message.
 */
package net.quaritor.comm;

import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedItem;
import net.quaritor.mobicontrol.datacollection.DataCollectionEngine;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F2;

/**
 * Builds the binary messages with collected data which get sent to Data Server.
 * 
 * 
 */
abstract class BinaryDataStatRequest extends BinaryDataMsgStrategy {

	/**
	 * Kept here because item messages are sent directly on the connection, not through
	 * sendResponse.
	 */
	private final OutgoingConnection outgoingConnection;
	private final DataCollectionEngine dataCollectionEngine;

	/**
	 * This class is instantiated only b the framework.
	 * 
	 */
	@Inject
	/* package */BinaryDataStatRequest(final OutgoingConnection outgoingConnection,
			final Logger logger, final DataCollectionEngine dataCollectionEngine) {
		super(logger, outgoingConnection);
		this.outgoingConnection = outgoingConnection;
		this.dataCollectionEngine = dataCollectionEngine;
	}

	/**
	 * An item whose record list is empty produces no message.
	 */
	protected void serializeCachedData(final Iterable<CollectedItem> collectedItems, final CommBinaryDataSubType subTypeId)
			throws IOException {
		for (CollectedItem item: collectedItems) {
			final CommBinaryDataMsg statsMsg = new CommBinaryDataMsg(getLogger(), subTypeId.getId());
			final SotiDataBuffer buffer = statsMsg.getBinary();
			
			List<CollectedDataRecord> collectedRecords = dataCollectionEngine.getCollectedDataForItem(item);
			
			if (collectedRecords.isEmpty()) {
				continue;
			}
			
			Log.i(
					"soti",
					String.format("[dc] ---- item [%s] records [%s] will be sent to DS", item.getId(),
							collectedRecords.size()));
			
			int recordsSize = getRecordsSize(collectedRecords);
			// The header's item id and type, and a subclass's extra fields, come from this first
			// record only.
			CollectedDataRecord record = collectedRecords.get(0);
			
			// The header carries recordsSize, which is exactly the number of bytes buildPayload
			// appends next.
			buildMessageHeader(buffer, record, recordsSize);
			
			buildPayload(buffer, collectedRecords);
			
			outgoingConnection.sendMessage(statsMsg);
		}
	}

	/**
	 * Writes the current time converted to Windows time, then the payload length, item id and
	 * record type; an override can append fields after calling this.
	 */
	protected void buildMessageHeader(SotiDataBuffer buffer, CollectedDataRecord record, int recordsSize) {
		long timeStamp = System.currentTimeMillis(); // GMT time here
		buffer.writeLong(DateTimeUtils.convertJavaTimeToWindowsTime(timeStamp));
		buffer.writeInt(recordsSize);
		buffer.writeInt(record.getItemId());
		buffer.writeInt(record.getType().id());
		
	}

	private void buildPayload(SotiDataBuffer buffer, List<CollectedDataRecord> collectedRecords) throws IOException {
		// Write the data
		for (final CollectedDataRecord collectedRecord : collectedRecords) {
			SotiDataBuffer data = collectedRecord.getData();
			// Copies getLength() bytes from the start of the record's backing array.
			buffer.write(data.getArray(), 0, data.getLength());
		}
	}
	
	/**
	 * Sums the data lengths of all records, starting from 0. For records of 10 and 6 bytes it
	 * returns 16.
	 */
	private int getRecordsSize(List<CollectedDataRecord> buffers) {
		return FIterable.of(buffers).reduce(0, new F2<Integer, Integer, CollectedDataRecord>() {

			@Override
			public Integer f(Integer integer, CollectedDataRecord collectedDataRecord) {
				return integer + collectedDataRecord.getData().getLength();
			}
		});
	}
}
