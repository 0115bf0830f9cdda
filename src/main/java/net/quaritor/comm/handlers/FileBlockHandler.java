/*
 * Moves file data between the device and the server in fixed 8192-byte blocks. Block messages that
 * are not responses are routed by type and status: content-library blocks are stored at the path
 * recorded for their content item, plain download blocks go straight to the asynchronous file
 * storage, and upload requests make the handler read the file and send back a batch of up to
 * twenty blocks. Storage failures are reported to the server as an empty block carrying a file-I/O
 * status, and queued saves are discarded when the connection drops.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.asyncfile.AsyncFileStorage;
import net.quaritor.comm.asyncfile.AsyncFileStorageException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileBlockHandler extends MessageHandlerBase<CommFileBlockMsg> {
    /**
     * Batch of blocks size
     */
    private static final int UPLOAD_BATCH_BLOCKS = 20;
    /**
     * Time of sending one block, in msec. If sending takes at least this long,
     * the batch is ended with the next block.
     */
    private static final int TOO_SLOW_TO_SEND = 1000;
    /**
     * Keys used to pass file block parameters as strings
     */
    public static final String CURRENT_BLOCK = "current_block";
    public static final String TOTAL_BLOCKS = "total_blocks";
    public static final String CURRENT_SIZE = "current";
    public static final String TOTAL_SIZE = "total";
    public static final String FILE_ID = "fileId";
    public static final String FILE_VERSION = "fileVersion";
    public static final String STATE = "state";
    public static final String PAYLOAD_DATA_SIZE = "payload";


    /**
     * One shared empty buffer is attached to every error reply, so error replies never carry
     * payload.
     */
    private static final SotiDataBuffer EMPTY_BUFFER = new SotiDataBuffer();

    private final Logger logger;
    private final FileSystem fileSystem;
    private final AsyncFileStorage fileSavers;
    private final ContentLibraryStorage cmStorage;

    @Inject
    public FileBlockHandler(final OutgoingConnection connection,
                            final Logger logger,
                            final FileSystem fileSystem,
                            final AsyncFileStorage fileSavers,
                            final ContentLibraryStorage storage) {
        super(connection, logger);
        this.logger = logger;
        this.fileSystem = fileSystem;
        this.fileSavers = fileSavers;
        this.cmStorage = storage;
    }

    @Override
    public void handle(CommFileBlockMsg blockMsg) throws CommException {
        try {
            // Responses from the server are ignored entirely; only server-initiated block messages
            // are processed.
            if (!blockMsg.isResponse()) {
                if (blockMsg.isContentBlockMessage()) {
                    contentBlockDownload(blockMsg);
                } else {
                    final int result = blockMsg.getStatus();
                    // status bits 0xCA request an upload
                    if ((result & 0xca) == 202) {
                        fileBlockInfoMsgUpload(blockMsg);
                    } else {
                        fileBlockDownload(blockMsg);
                    }
                }
            }
        } catch (IOException err) {
            // I/O failures from creating files or opening an upload source surface as
            // CommException; read errors inside the upload loop are caught there and sent as a
            // status instead.
            throw new CommException(err);
        }
    }

    /**
     * The content block download handler.
     * Stores the received block at the content item's system path.
     *
     * @param blockMsg - block message
     * @throws CommException - sending error
     * @throws java.io.IOException     - file creation error
     */
    private void contentBlockDownload(final CommFileBlockMsg blockMsg) throws CommException, IOException {
        // rc stays 0 on success, and a successful save sends no reply from here; an unknown
        // content item is only logged and gets no reply at all.
        int rc = 0;
        final int fileId = blockMsg.getFileId();
        final int fileVersion = blockMsg.getFileVersion();
        final ContentInfoItem item = cmStorage.getItem(fileId, fileVersion);
        if (item == null) {
            logger.error("[FileBlockHandler][contentBlockDownload] Could not find fileId [%d] version [%d] ", fileId, fileVersion);
        } else {
            final String systemPath = item.getSystemPath();
            final File file = new File(systemPath);
            final File parent = file.getParentFile();
            // The parent folders and an empty file are created first, so the target path exists
            // before the block is queued with that path as its real file name.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            try {
                blockMsg.setRealFileName(systemPath);
                fileSavers.add(blockMsg);
            } catch (AsyncFileStorageException e) {
                rc = CommFileBlockMsg.SYNC_RESULT_ERROR_FILE_IO;
                getLogger().error("Failed to save file", e);
            }
            if (rc != 0) {
                sendFileBlockError(blockMsg, rc);
            }
        }
    }

    private void sendFileBlockError(final CommFileBlockMsg blockMsg, final int result) throws CommException {
        // The incoming message object is reused as the reply: its payload is replaced by the empty
        // buffer and its status by the error code before sendResponse adds the response flag.
        blockMsg.setBuffer(EMPTY_BUFFER);
        blockMsg.setStatus(result);
        sendResponse(blockMsg);
    }

    @VisibleForTesting
    void fileBlockDownload(CommFileBlockMsg msg) throws IOException, CommException {
        int rc = 0;
        try {
            // Unlike content blocks, plain download blocks are queued with whatever real file name
            // the message already carries, and no folders or file are created here.
            fileSavers.add(msg);
        } catch (AsyncFileStorageException e) {
            rc = CommFileBlockMsg.SYNC_RESULT_ERROR_FILE_IO;
            getLogger().error("Failed to save file", e);
        }
        if (rc != 0) {
            sendFileBlockError(msg, rc);
        }
    }

    @Override
    public void onDisconnect() {
        // The base class clears the connected flag first, then every queued save is discarded.
        super.onDisconnect();
        fileSavers.clear();
    }


    /**
     * The file upload handler.
     * <p/>
     * Sends a batch of file blocks starting at the message offset. If the
     * temporary-file flag is set, the file is first copied to a
     * .mtx.tmp file, which is deleted once it has been read to the end.
     *
     * @param fileMsg - file message
     * @throws CommException           from sendResponse function
     * @throws java.io.IOException     file block sending error
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    @VisibleForTesting
    void fileBlockInfoMsgUpload(CommFileBlockMsg fileMsg) throws CommException, IOException {

        String fileName = fileMsg.getRealFileName();
        if ((fileMsg.getFlags() & CommFileBlockMsg.SYNC_FLAGS_USE_TEMP_FILE) != 0) {
            // upload from a temporary copy of the file
            fileName = fileName + ".mtx.tmp";
        }
        getLogger().info("[MC][fileBlockInfoMsgUpload] - fileName=%s", fileName);

        File infile = new File(fileName);
        // Offset 0 starts an upload, so the temporary copy is rebuilt from the current file; the
        // two names differ only when the temp suffix was added, and if the source is missing any
        // old copy is kept as it is.
        if (fileMsg.getOffset() == 0) {
            // first block: refresh the temporary copy
            if (!fileMsg.getRealFileName().equalsIgnoreCase(fileName)) {
                // copy the file
                File srcFile = new File(fileMsg.getRealFileName());
                if (srcFile.exists() && srcFile.isFile()) {
                    if (infile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        infile.delete();
                    }
                    fileSystem.copyFile(fileMsg.getRealFileName(), fileName);
                }
            }
        }

        // Directories and missing files are only logged and no reply is sent, so the server gets
        // no blocks for this request.
        if (infile.isDirectory()) {
            getLogger().info("Got file upload request for directory, ignore");
        } else if (!infile.exists()) {
            getLogger().info("File %s does not exist, we cannot upload it", fileName);
        } else {
            FileInputStream file = new FileInputStream(fileName);
            boolean deleteFile = false;

            SotiDataBuffer db = new SotiDataBuffer();
            try {
                int rc = 0;
                // The offset counts blocks, not bytes: an offset of 3 skips 3 * 8192 = 24576
                // bytes, and the long cast keeps that product from overflowing int for large
                // offsets.
                int block = fileMsg.getOffset();
                file.skip((long) block * SYNC_FILE_BLOCK_SIZE);
                long start;

                byte[] buffer = new byte[SYNC_FILE_BLOCK_SIZE];
                int blocks = UPLOAD_BATCH_BLOCKS;
                // blocks-- is a post-decrement, so the loop runs at most twenty times, and it
                // stops early once rc is set by a last block or a read error.
                while (blocks-- > 0 && rc == 0) {
                    int size;
                    try {
                        size = file.read(buffer);
                        if (size < 0) {
                            size = 0;
                        }
                        // A short read marks the last block: a 20000-byte file read from offset 0
                        // gives 8192, 8192 and 3616 bytes, and only the third is flagged LAST;
                        // when the size is an exact multiple of 8192, the final read returns -1
                        // and becomes an empty LAST block.
                        if (size < buffer.length) {
                            rc = CommFileBlockMsg.SYNC_RESULT_STATUS_FILEBLOCK_LAST;
                            // if temp file - we need to delete it
                            if (fileName.endsWith(".mtx.tmp")) {
                                deleteFile = true;
                            }
                        }
                    } catch (IOException err) {
                        // A read failure sends an empty block with the file-I/O status and ends
                        // the batch.
                        size = 0;
                        rc = CommFileBlockMsg.SYNC_RESULT_ERROR_FILE_IO;
                    }
                    // The same data buffer is reused for every block and cleared first, so a block
                    // never carries bytes left over from the one before.
                    db.clear();
                    db.write(buffer, 0, size);
                    fileMsg.setBuffer(db);
                    fileMsg.setStatus(rc);
                    // Each block is tagged with its own index and then the counter advances, so a
                    // batch starting at offset 5 sends offsets 5, 6, 7 and so on.
                    fileMsg.setOffset(block++);
                    start = System.currentTimeMillis();
                    // blocks has already been decremented, so it is 0 only on the last pass of the
                    // batch; earlier blocks, including an early LAST block, go out without the
                    // response flag.
                    if (blocks > 0) {
                        sendMessage(fileMsg);
                    } else {
                        sendResponse(fileMsg);
                    }

                    // check timing, split it to smaller part
                    if (blocks > 1 && System.currentTimeMillis() - start >= TOO_SLOW_TO_SEND) {
                        blocks = 1;
                    }
                }
            } finally {
                // The stream is closed even when a send throws, and the temporary copy is deleted
                // only after its last block has been read, so a batch that stops earlier leaves
                // the copy for the next request.
                file.close();
                // delete the file if required
                if (deleteFile) {
                    FileUtils.deleteFileByName(fileName);
                }
            }
        }
    }
}
