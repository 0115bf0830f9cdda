/*
 * Answers directory-info requests: it makes sure the directory exists, attaches its free space,
 * and fills the message with file details before replying to requests. Sub-type 0 lists every
 * entry currently in the directory, and sub-type 2 looks up only the files named in the request.
 * Any other sub-type leaves the folder contents unset and logs an error.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommException;
import net.quaritor.comm.FileInfo;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;

public class DirectoryInfoHandler extends MessageHandlerBase<CommDirectoryInfo> {

	private final MemoryInfo memoryInfo;

	@Inject
	public DirectoryInfoHandler(OutgoingConnection connection, MemoryInfo memoryInfo, Logger logger) {
		super(connection, logger);
		this.memoryInfo = memoryInfo;
	}

	@Override
	public void handle(CommDirectoryInfo message) throws CommException {
		Logger logger = getLogger();
		String directoryPath = FileUtils.addTrailingPathSeparator(message.getAbsoluteDirectoryName());

		// Stays 1 when the directory neither exists nor can be created, so the reply still reports
		// a value.
		Long availableSpace = 1L;
		if (directoryIsNotExistCreateDirectories(directoryPath)) {
			availableSpace = memoryInfo.getStorageFreeByPath(directoryPath);
		}
		message.addAvailableSpace(availableSpace);
		logger.warn("[DirectoryInfoHandler][handle] the free space in %s is:%s", directoryPath, availableSpace);
		switch (message.getSubType()) {
			case 0:
				message.updateFolder(getAllFilesAndFoldersInDirectory(directoryPath));
				break;
			case 2:
				message.updateFolder(handleQueryFiles(directoryPath, getFileList(message)));
				break;
			default:
				logger.error("Branch in message" + this.toString() + " is NOT implemented");
				break;
		}
		if (message.isRequest()) {
			sendResponse(message);
		}
	}

	private boolean directoryIsNotExistCreateDirectories(String directoryPath) {
		File file = new File(directoryPath);
		// Returns true when the path ends up as a directory; the last isDirectory covers mkdirs
		// returning false because the directory appeared in the meantime.
		return (file.exists() && file.isDirectory()) || file.mkdirs() || file.isDirectory();
	}

	@VisibleForTesting
	List<FileInfo> getFileList(CommDirectoryInfo message) {
		return message.getFileList();
	}

	/*
	 * Returns the file info of each queried file, looked up by its name and path on the device.
	 */
	@VisibleForTesting
	FolderInfo handleQueryFiles(String directoryPath, List<FileInfo> fileList) {
		FolderInfo fin = new FolderInfo(directoryPath);
		for (FileInfo fi : fileList) {
			// Each entry is looked up by its own full path; directoryPath only names the resulting
			// FolderInfo.
			FileInfo queriedFileInfo = FileInfo.getFileInfo(fi.getFileNameAndPath());
			fin.add(queriedFileInfo);
		}

		return fin;
	}

	/*
	 * This returns a list of all files AND folders currently in the directory on the device.
	 */
	private FolderInfo getAllFilesAndFoldersInDirectory(String directoryPath) {
		FolderInfo fin = new FolderInfo(directoryPath);

		File dir = new File(directoryPath);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// listFiles returns null on an I/O error, which leaves the folder empty instead of
			// failing.
			if (files != null) {
				for (File file : files) {
					FileInfo fi = FileInfo.getFileInfo(file.getAbsolutePath());

					fin.add(fi);
				}
			}
		}

		return fin;
	}
}
