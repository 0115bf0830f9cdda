/*
 * Handles content-sync messages that bracket a file transfer. A start status announces the file
 * count and total size on the message bus and fixes the block size. An end status announces
 * completion with zero counts. Both notices go to the same block-transfer destination with a
 * "start" or "end" action, and a reply goes back only when the incoming message is a request.
 */
package net.quaritor.comm.handlers;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;

public class ContentSyncHandler extends MessageHandlerBase<CommContentSyncMsg> {
	/**
	 * 102400 bytes, written into a start message before that same message is passed to
	 * sendResponse.
	 */
	private static final int MAX_BLOCK_SIZE = 100 * 1024;

	private final MessageBus messageBus;

	public static final String TOTAL_FILES = "TotalFiles";
	public static final String TOTAL_SIZE = "TotalSize";

	@Inject
	public ContentSyncHandler(final OutgoingConnection connection, final Logger logger, final MessageBus messageBus) {
		super(connection, logger);
		this.messageBus = messageBus;
	}

	private void postContentSyncMessage(final String action, final int fileCount, final long totalSize) {
		Bundle b = new Bundle();
		b.putInt(TOTAL_FILES, fileCount);
		b.putLong(TOTAL_SIZE, totalSize);

		messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", action, b));
	}

	@Override
	public void handle(CommContentSyncMsg msg) throws CommException {
		getLogger().debug("[ContentSyncHandler][handle] Got sync message wit status: ",
				Integer.valueOf(msg.getSyncStatus()));
		// transfer start
		switch (msg.getSyncStatus()) {
			case 1: {
				postContentSyncMessage("start", msg.getFileCount(), msg.getTotalSize());
				msg.setBlockSize(MAX_BLOCK_SIZE);
				break;
			}
			// transfer end
			case 2: {
				postContentSyncMessage("end", 0, 0);
				break;
			}
			// Any other status goes to Assert with the status in its text; the request check below
			// still runs afterwards unless the assertion throws.
			default: {
				Assert.isTrue(false, String.format("unknown status flag status[%d]",
						Integer.valueOf(msg.getSyncStatus())));
				break;
			}
		}

		if (msg.isRequest())
			sendResponse(msg);
	}

	@Override
	public String toString() {
		return "ContentSyncHandler{}";
	}
}
