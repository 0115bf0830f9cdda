/*
 * Receives numbered file blocks and writes them to disk on a background daemon thread.
 * addFileChunk queues each block, and the Writer thread takes blocks in arrival order. For each
 * block it writes the payload at block index times 8192, posts a progress message on the message
 * bus, and answers request blocks over the outgoing connection. A block with command 200 ends the
 * transfer: the file is synced, closed, renamed to its final name, optionally moved into the
 * package folder, and dropped from the saver list. Errors are kept in a synchronized field, which
 * makes later addFileChunk calls throw with code 5 and sets response status to 5.
 */
package net.quaritor.comm.asyncfile;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Asynchronous file storage class based on queue and separate file saver thread
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileSaver {
	/**
	 * Journal warning text used when a bare file name needs external storage that is not mounted.
	 */
	private final static int LOG_EVENT_DOWNLOAD_FAILED_SDCARD_WARNING = R.string.str_err_sdcard_not_mounted;
	private final static String READ_WRITE_MODE = "rw";
	/**
	 * Shared empty payload set on every response, so acknowledgements carry no file data back.
	 */
	private final static SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();

	/**
	 * Hands blocks from addFileChunk callers to the writer thread; it is unbounded, so offer never
	 * blocks or rejects.
	 */
	private final BlockingQueue<DataBlock> chunkBuffer;
	private final File file;
	private final Thread saverThread;
	private final Environment environment;
	private final SettingsStorage storage;
	private final FileSaverList savers;
	private final OutgoingConnection outgoingConnection;

	private final MessageBus messageBus;
	private final String key;
	private final Logger logger;

	/**
	 * Written by the writer thread and read by callers, so it is only accessed through the
	 * synchronized getter and setter.
	 */
	private Throwable failedError;
	private String fileName;

	FileSaver(Context context,
	          Environment environment,
	          SettingsStorage storage,
	          EventJournal journal,
	          String dstFileName,
	          Logger logger,
	          MessageBus messageBus,
	          FileSaverList savers,
	          String key,
	          OutgoingConnection outgoingConnection) {
		// save the fields
		this.environment = environment;
		this.storage = storage;
		fileName = dstFileName;
		this.logger = logger;
		this.messageBus = messageBus;
		this.savers = savers;
		this.key = key;
		this.outgoingConnection = outgoingConnection;

		// make sure parent folders exist
		createParentFolder(fileName);

		// create the queue
		chunkBuffer = new LinkedBlockingQueue<DataBlock>();
		// a file name without parent folder goes to external storage
		File tmpFile = new File(fileName);
		// A bare name such as "a.bin" has no parent, so it is appended directly to the external
		// storage directory path.
		if (tmpFile.getParent() == null) {
			if (!environment.isExternalStorageMounted()) {
				// Without storage the saver starts already failed and has no thread, so the first
				// addFileChunk call throws; file is still assigned because it is final.
				setFailedError(new IOException("External storage is not mounted"));
				String eventMessage = context.getString(LOG_EVENT_DOWNLOAD_FAILED_SDCARD_WARNING);
				journal.warningEvent(eventMessage);
				file = new File(fileName);
				saverThread = null;
				return;
			} else {
				fileName = environment.getExternalStorageDirectory() + fileName;
			}
		}

		file = new File(fileName);

		// create the writer, set it as daemon and start it
		saverThread = new Thread(new FileSaver.Writer(logger));
		// As a daemon, the writer does not keep the process alive while it waits on the queue.
		saverThread.setDaemon(true);
		saverThread.setName("File saver - " + fileName);

		saverThread.start();
	}

	/**
	 * The mkdirs result is ignored; a failure only shows later, when the writer opens the file.
	 */
	private static void createParentFolder(String fileName) {
		File parent = new File(fileName).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
	}

	private Message createContentBlockNotificationMessage(DataBlock block, boolean noMoreBlocks) {
		Bundle bundle = new Bundle();
		CommFileBlockMsg message = block.getMessage();
		// block size is fixed at 8192 bytes
		int currentBlock = message.getCurrentBlock();
		// Sizes come from block counts, not bytes: block 3 gives 24576 and 10 total blocks give
		// 81920, while the real byte count is sent as payload.
		long currentSize = currentBlock * 8192L;
		int totalBlocks = message.getTotalBlocks();
		long totalSize = totalBlocks * 8192L;
		long payloadSize = block.getSize();
		int fileId = message.getFileId();
		int fileVersion = message.getFileVersion();
		bundle.putLong("current", currentSize);
		bundle.putLong("current_block", currentBlock);
		bundle.putLong("total_blocks", totalBlocks);
		bundle.putLong("total", totalSize);
		bundle.putLong("payload", payloadSize);
		bundle.putInt("fileId", fileId);
		bundle.putInt("fileVersion", fileVersion);
		// State 1 tells listeners that this is the final notification of the transfer.
		bundle.putInt("state", noMoreBlocks ? 1 : 0);
		if ((currentBlock == 0) && (payloadSize == 0)) {
			logger.warn("[FileSaver][createContentBlockNotificationMessage] "
							+ "Received message {%s} with block size == %d",
					message, currentBlock);
		}
		return Message.forDestinationAndAction("net.quaritor.mobicontrol.block_transfered", "apply", bundle);
	}

	public void addFileChunk(CommFileBlockMsg message) throws AsyncFileStorageException {
		// Checked before queueing, so once the writer has failed the transfer is dropped and the
		// caller gets code 5, the same status used in responses.
		final Throwable error = getFailedError();
		if (error != null) {
			//in failed state we must drop the whole operation
			savers.remove(fileName);
			throw new AsyncFileStorageException(error, 5);
		}
		chunkBuffer.offer(new DataBlock(message));
	}

	private void finish(String newName, boolean isPackage) {
		logger.debug("[FileSaver][finish] Finalizing package installation %s", newName);
		// Clears the stored file info section keyed by the working file name before the file
		// moves.
		FileInfo.deleteSection(storage, fileName);

		File newFile = new File(newName);
		// Any old file at the target is deleted first so the rename can take its place.
		if (newFile.exists()) {
			logger.debug("[FileSaver][finish] Deleting existing file %s", newName);
			newFile.delete();
		}

		if (file.renameTo(newFile)) {	// true if can rename
			logger.debug("[FileSaver][finish] *** Renamed %s to %s", file, newFile);
		} else {
			logger.error("[FileSaver][finish] Failed to rename %s to %s", file, newFile);
		}
		// For packages the renamed file is moved again into the app data package folder under the
		// same name.
		if (isPackage) {
			File apkFile = new File(environment.getAppDataPkgFolder(), newFile.getName());
			logger.debug("[FileSaver][finish] Copying package to packages folder %s", apkFile);
			if (apkFile.exists()) {
				logger.debug("[FileSaver][finish] Deleted existing package %s", apkFile);
				apkFile.delete();
			}
			apkFile.getParentFile().mkdirs();
			if (newFile.renameTo(apkFile)) {// true if success
				logger.debug("[FileSaver][finish] ** Moved package from %s to %s", newFile, apkFile);
			} else {
				logger.error("[FileSaver][finish] Failed to move package from %s to %s", newFile, apkFile);
			}
		}
		//finished, drop this saver from the list
		savers.remove(fileName);
	}

	synchronized Throwable getFailedError() {
		return failedError;
	}

	private synchronized void setFailedError(@Nullable Throwable error) {
		failedError = error;
	}

	public void interrupt() {
		if (saverThread != null) {
			saverThread.interrupt();
		}
	}

	private final class Writer implements Runnable {

		private final Logger logger;

		private Writer(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void run() {
			// The error is cleared when the thread starts, so a failed state comes only from this
			// run.
			setFailedError(null);
			try {
				// Mode "rw" creates the file if needed and does not truncate it, so each block
				// overwrites only its own region.
				final RandomAccessFile raFile = new RandomAccessFile(file, READ_WRITE_MODE);
				int blocksReceived = 0;
				boolean lastBlock = false;
				DataBlock block;
				// take blocks while the queue is empty; an interrupt during that wait raises
				// InterruptedException and ends the loop.
				while (!Thread.currentThread().isInterrupted() && !lastBlock) {
					block = chunkBuffer.take();
					// Empty blocks are neither written nor counted, but they still produce a
					// notification and a response.
					if (block.getSize() > 0) {
						writeBlock(raFile, block);
						blocksReceived++;
					}
					if (block.getCmd() == 200) {
						// On the final block the offset field is read as the last index, so 9
						// means 10 blocks expected; this is only logged.
						int blocksExpected = block.getFileOffset() + 1;
						logger.debug("[FileSaver$Writer][run] Got final block, blocks received: %s, blocks expected: %s",
								blocksReceived, blocksExpected);
						lastBlock = true;
					}
					if (lastBlock) {
						final boolean isPackage = (block.getFlags() & 1) != 0;
						logger.debug("[FileSaver$Writer][run] Last block received isPackage=%s blocksRecieved=%d",
								isPackage, blocksReceived);
						// -- Flush the data to disk
						raFile.getFD().sync(); // can throw SyncFailedException
						raFile.close();
						finish(block.getFinalFileName(), isPackage);
					}
					// The progress notification is posted before the server response for the same
					// block.
					sendNotificationBeforeSendingResponse(lastBlock, block);
					// send response to server if necessary
					responseIfNecessary(block.getMessage());
				}
			} catch (InterruptedException e) {
				// The stored error makes later addFileChunk calls fail; no response goes out for
				// the block that failed.
				setFailedError(e);
				logger.error("InterruptedException", e);
			} catch (IOException ee) {
				logger.error("IOException", ee);
				setFailedError(ee);
			} catch (Exception ex) {
				logger.error("Exception", ex);
				setFailedError(ex);
			}
			savers.remove(key);
		}

		private void sendNotificationBeforeSendingResponse(boolean lastBlock, DataBlock block) {
			Message message = createContentBlockNotificationMessage(block, lastBlock);
			messageBus.sendMessageAsync(message);
		}

		private void writeBlock(RandomAccessFile raFile, DataBlock block) throws IOException {
			raFile.seek(getFileOffset(block));
			raFile.write(block.getData(), 0, block.getSize());
		}

		private void responseIfNecessary(CommFileBlockMsg msg) {
			if (msg.isRequest()) {
				prepareAndSendResponse(msg);
			}
		}

		private void prepareAndSendResponse(CommFileBlockMsg msg) {
			msg.setResponse();
			// Status is 0 when no error is recorded and 5 otherwise.
			final Throwable error = getFailedError();
			msg.setBuffer(EMPTY_BUFFER);
			msg.setStatus(error == null ? 0 : 5);
			try {
				outgoingConnection.sendMessage(msg);
			} catch (IOException e) {
				logger.error("Exception", e);
			}
		}

		private long getFileOffset(DataBlock dBlock) {
			// Offsets assume fixed 8192-byte blocks; for example, index 2 starts at byte 16384.
			return 8192L * dBlock.getFileOffset();
		}
	}

}
