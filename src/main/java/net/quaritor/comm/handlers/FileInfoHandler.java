/*
 * Answers file-information requests from the server and carries out the file operations their
 * flags ask for. handle fills the message either through getFileInfo, for read requests, or from
 * the named file, then returns it as a plain message or as a response. getFileInfo applies the
 * flags in a fixed order: folder creation, resume detection for a partly received file, size of
 * the actual file, the temporary send copy, free space, and finally file creation and deletion.
 * Resume detection compares against FileInfo records kept in SettingsStorage under the temp file's
 * name, so each answer depends on what earlier requests stored.
 */
package net.quaritor.comm.handlers;

import android.util.Log;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.ServerFlag;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * The file_info message processor.
 * Depending on the message flags it will:
 * - create folder if required
 * - copy the file to <filename>.mtx.tmp (if requested)
 * - report free disk space (if requested)
 * - create a new file (empty) if required
 * - delete the file if required
 * <p/>
 */
public class FileInfoHandler extends MessageHandlerBase<CommFileInfoMsg> {

    private final SettingsStorage storage;
    private final MemoryInfo memInfo;

    @Inject
    public FileInfoHandler(final OutgoingConnection connection,
                           final Logger logger,
                           final SettingsStorage storage,
                           final MemoryInfo memInfo) {
        super(connection, logger);
        this.storage = storage;
        this.memInfo = memInfo;
    }

    @Override
    public void handle(CommFileInfoMsg msg) throws CommException {
        // Responses are ignored; for requests that are not reads, the message's file info is set
        // from its full file name.
        if (!msg.isResponse()) {
            String fileNameReal = msg.getFullFileName();
            if (msg.isForRead()) {
                try {
                    getFileInfo(msg);
                } catch (IOException err) {
                    throw new CommException(err);
                }
            } else {
                msg.setFileInfo(fileNameReal);
            }
            // Notify messages go back without the response flag; every other request is answered
            // through sendResponse.
            if (msg.isNotify()) {
                sendMessage(msg);
            } else {
                sendResponse(msg);
            }
        }
    }

    //===============================================================
    // utility functions

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static void createFolderIfRequested(CommFileInfoMsg msg) {
        // The full file name itself is treated as the folder path, so the whole name becomes a
        // directory, not just its parent.
        String folders = msg.getFullFileName();
        List<ServerFlag> flags = msg.getFlags();
        if (flags.contains(ServerFlag.FLAG_CREATE_FOLDER)) {
            File folder = new File(folders);
            folder.mkdirs();
        }
    }

    private void deleteFile(String fileName) {
        File file = new File(fileName);
        // A failed delete, including one for a file that does not exist, is only logged as a
        // warning.
        if(!file.delete()) {
            getLogger().warn("deleteFile failed file[%s]", fileName);
        }
    }

    public static String getReceiveTempFileName(final String fileName) {
        return FileUtils.getReceiveTempFile(fileName);
    }

    // ensure the path is created and an empty file created
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void createANewFile(String fileName) throws IOException {
        File file = new File(fileName);
        File folder = file.getParentFile();
        // ensure directories are created
        folder.mkdirs();
        // createNewFile returns false when the file already exists, so an existing file is left
        // untouched and the case is only logged.
        boolean result = file.createNewFile();
        if(!result) {
            getLogger().error("empty file [%s] was not created", fileName);
        }
    }

    public void getFileInfo(CommFileInfoMsg msg) throws IOException {
        final List<ServerFlag> flags = msg.getFlags();
        // first create a directory if required
        createFolderIfRequested(msg);
        final String fileName = msg.getFullFileName();

        FileInfo fileInfo = msg.getFileInfo();

        // we should avoid file upload in case we have received the file before
        if (flags.contains(ServerFlag.FLAGS_WFD_FOR_RECV)) {
            // The temp name for a partly received file comes from FileUtils and is separate from
            // the .mtx.tmp send copy used further down.
            String strFileNameTmp = getReceiveTempFileName(fileName);

            // IS_TEMP_FILE is cleared first, so it ends up set only when the existing temp file is
            // kept below.
            flags.remove(ServerFlag.FLAGS_IS_TEMP_FILE);
            // get flags and information about the file
            if (detectFileChanged(msg, strFileNameTmp)) {
                // tag the file as changed and reupload it
                msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                // When the incoming file changed, its partial data is thrown away so the transfer
                // starts over.
                deleteFile(strFileNameTmp);
            } else {
                flags.remove(ServerFlag.FLAGS_FILE_MODIFIED);
                msg.addFlag(ServerFlag.FLAGS_IS_TEMP_FILE);
                // update the size if it's a temp file
                File file = new File(strFileNameTmp);
                // The reported size becomes what has already been written to the temp file,
                // replacing the size the message arrived with.
                long fileSize = file.length();
                // The warning fires only for sizes over one block that are not whole blocks: 10000
                // warns, while 16384 and 5000 do not.
                if (fileSize > SYNC_FILE_BLOCK_SIZE && (fileSize % SYNC_FILE_BLOCK_SIZE != 0)) {
                    // size is not a whole number of blocks
                    Log.w("soti", "a bug in file FileInfo message");
                }
                fileInfo.setFileSize(fileSize);
            }
        } else {
            // Without the resume flag, whatever file info the message carried is cleared before
            // the remaining flags are applied.
            fileInfo.clear();
        }

        if (flags.contains(ServerFlag.FLAGS_GET_WFD)) {
            msg.setFileInfo(fileName);
            fileInfo = msg.getFileInfo();
            // for a package, report the size without the first block
            if (flags.contains(ServerFlag.FLAGS_IS_PACKAGE)) {
                // For a package, one block is left out of the reported size: 20000 becomes 11808,
                // while a size of 8192 or less is left unchanged.
                long size = fileInfo.getFileSize();
                if (size > SYNC_FILE_BLOCK_SIZE) {
                    size -= SYNC_FILE_BLOCK_SIZE;
                }
                fileInfo.setFileSize(size);
            }
        }

        if (flags.contains(ServerFlag.FLAGS_COPY_FOR_SEND)) {
            // requested file copy
            String strFileNameTmp = fileName + ".mtx.tmp";
            // The temporary copy is compared with fileInfo, which holds the actual file's info
            // when FLAGS_GET_WFD is set and otherwise whatever the earlier steps left in it.
            FileInfo info = FileInfo.getFileInfo(strFileNameTmp);
            boolean fileChanged;
            // compare the temporary copy with the file
            if (!info.isFileExists() || !info.compare(fileInfo)) {
                fileChanged = true;
            } else {
                fileChanged = false;
            }
            if (fileChanged) {
                msg.addFlag(ServerFlag.FLAGS_FILE_MODIFIED);
                // The copy is refreshed only when it is missing or differs; it uses the same
                // .mtx.tmp name that FileBlockHandler uploads from when the temp-file flag is set.
                IOUtils.copyFile(fileName, strFileNameTmp);
            } else {
                flags.remove(ServerFlag.FLAGS_FILE_MODIFIED);
            }
        }

        if (flags.contains(ServerFlag.FLAGS_GET_FREEDISK)) {
            // Free space is measured for the parent directory of the target file.
            msg.setAvailableSpace(memInfo.getStorageFreeByPath(new File(fileName).getParent()));
        }

        if (flags.contains(ServerFlag.FLAG_CREATE_FILE)) {
            createANewFile(msg.getFullFileName());
        }

        // Deletion runs after creation, so when both flags are set the file is created and then
        // deleted.
        if (flags.contains(ServerFlag.FLAG_DELETE_FILE)) {
            deleteFile(fileName);
        }
    }

    /**
     * @return true if the file content has changed, false if not
     */
    private boolean detectFileChanged(CommFileInfoMsg msg, String strFileName) {
        // A change is reported when the temp file is missing, when the stored record no longer
        // matches the incoming info, or when the incoming size is smaller than the data already in
        // the temp file.
        boolean changed = false;
        FileInfo fileInfo = msg.getFileInfo();
        FileInfo prevSyncFile = FileInfo.readFromSettings(storage, strFileName);
        FileInfo tmpFile = FileInfo.getFileInfo(strFileName);
        // A stored record whose info differs from the incoming info means the temp data belongs to
        // another version of the file, so that temp file is deleted.
        if (!tmpFile.isFileExists()) {
            // no temp file yet
            changed = true;
        } else if (!prevSyncFile.compare(fileInfo)) {
            // delete the file with different version
            deleteFile(strFileName);
            changed = true;
        } else {
            if (fileInfo.getFileSize() < tmpFile.getFileSize()) {
                changed = true;
            }
        }
        if (changed) {
            // The incoming info is stored only when a change is found, so the next request for the
            // same temp file is compared against it.
            fileInfo.writeToSettings(storage, strFileName);
        }
        return changed;
    }
}
