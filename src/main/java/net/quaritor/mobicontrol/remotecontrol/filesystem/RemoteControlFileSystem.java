/*
 * Serves remote-control file commands on the device. Each public handler reads its arguments from
 * the request payload of a PocketComm and acts on java.io.File or the injected FileSystem,
 * MemoryInfo or MacroReplacer. It answers through comm.sendResponse with a numeric code, 0 for
 * success, and sometimes a result buffer. Most handlers catch failures and turn them into
 * Win32-style codes with exceptionToWin32Error instead of throwing. Transfers take two steps and
 * share the currentFile field: downloadFile or uploadFile must run first to set it, then
 * downloadFileData appends chunks to it and uploadFileData reads chunks from it.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.remotecontrol.PocketComm;

public class RemoteControlFileSystem {
	/**
	 * Smallest block size that downloadFile and uploadFile accept; a smaller requested block size
	 * is answered with code 87 before any file is touched.
	 */
	private static final int BLOCK_SIZE = 1024;
	/**
	 * Bytes a long occupies in the payload; onSetFileProp reads its optional file time only when
	 * at least this many bytes remain.
	 */
	private static final int LONG_SIZE = 8;

	private final Logger logger;
	private final MemoryInfo memoryInfo;
	/**
	 * Path of the file in the current transfer, set by downloadFile or uploadFile and read by
	 * downloadFileData and uploadFileData. It is one field for the whole instance, so starting a
	 * new transfer changes the target of any chunk calls that follow.
	 */
	private String currentFile;
	private final FileSystem fileSystem;
	private final MacroReplacer macroReplacer;

	@Inject
	public RemoteControlFileSystem(final Logger logger, final MemoryInfo memoryInfo, final FileSystem fileSystem,
			final MacroReplacer macroReplacer) {
		this.logger = logger;
		this.memoryInfo = memoryInfo;
		this.fileSystem = fileSystem;
		this.macroReplacer = macroReplacer;
	}

	/**
	 * Maps an IOException's cause to a code by reflection: it reads an int field named errno
	 * declared on the cause's class. Only errno 13 (EACCES) is mapped, to 5. Any other errno, a
	 * null cause, or a missing or unreadable field yields -1, so a cause whose errno is 2 still
	 * gives -1.
	 */
	protected int errnoErrorToWin32Error(final Exception e) {
		int error = -1;

		final int EACCES = 13;
		final String ERRNO = "errno";
		final Throwable cause = e.getCause();

		if (null != cause) {
			try {
				// getDeclaredField does not search superclasses, and getInt throws
				// IllegalAccessException when the field is not accessible from here; both cases
				// are swallowed below.
				final Field field = cause.getClass().getDeclaredField(ERRNO);
				final int errno = field.getInt(cause);

				switch (errno) {
					case EACCES:
						error = 5;
						break;
				}
			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ignored) { }
		}

		return error;
	}

	/**
	 * The first matching type wins. The FileNotFoundException and InterruptedIOException checks
	 * must stay ahead of the plain IOException branch, because both are IOException subclasses and
	 * would otherwise fall into the errno lookup. A null exception or an unlisted type such as
	 * NullPointerException gives -1.
	 */
	protected int exceptionToWin32Error(final Exception e) {
		int error = -1;

		if (null != e) {
			if (e instanceof SecurityException) {
				error = 5;
			} else if (e instanceof IllegalArgumentException) {
				error = 87;
			} else if (e instanceof FileNotFoundException) {
				error = 2;
			} else if (e instanceof InterruptedIOException) {
				error = 1223;
			} else if (e instanceof IOException) {
				error = errnoErrorToWin32Error(e);
			}
		}

		return error;
	}

	/**
	 * The payload holds the path and an optional trailing byte, where nonzero means directories
	 * only. Each matching entry is serialized into the result in listing order, and the response
	 * carries 0 or the mapped code with whatever was written.
	 */
	public void onListFiles(final PocketComm comm) throws IOException {
		final SotiDataBuffer payload = comm.getPayload();

		// get filter file path
		String path = getFilePath(payload);

		// get "do list directories only" flag
		final boolean dirsOnly;
		// The flag byte may be absent; without it all matching entries are listed.
		if (payload.available() > 0) {
			dirsOnly = payload.readByte() != 0;
		} else {
			dirsOnly = false;
		}

		final SotiDataBuffer result = new SotiDataBuffer(false);
		int error = 0;
		try {
			final List<FileSystemObject> list = listFiles(path, dirsOnly);
			serializeFileSystemObjects(list, result);
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onListFiles]", e);
		}
		comm.sendResponse(error, result);
	}

	private static void serializeFileSystemObjects(final Iterable<FileSystemObject> list, final SotiDataBuffer sotiWriter) throws IOException {
		for (final FileSystemObject fso : list) {
			fso.serialize(sotiWriter);
		}
	}

	/**
	 * FilePath.fromString splits the request: getPath gives the directory to list and getName the
	 * pattern handed to FileWildcardFilter. A missing directory raises an IOException without a
	 * cause, which maps to -1. Entries that FileSystemObject.fromFile cannot read are logged and
	 * left out, so one unreadable entry does not fail the whole listing.
	 */
	private List<FileSystemObject> listFiles(final String path, final boolean dirsOnly) throws IOException {
		final FilePath filePath = FilePath.fromString(path);

		final File file = new File(filePath.getPath());
		if (!file.exists()) {
			throw new IOException("File not found. path = " + path);
		}

		final File[] list = file.listFiles(
				new FileWildcardFilter(filePath.getName())
						.directoriesOnly(dirsOnly)
		);

		final List<FileSystemObject> result = new ArrayList<>(list.length);
		for (final File f: list) {
			try {
				result.add(FileSystemObject.fromFile(f));
			} catch (final IOException e) {
				logger.error("[FileSystemRemoteControlHandler.listFiles]: failed to get information about file: '"
						+ f.getPath() + "'. Skipping...", e);
			}
		}

		return result;
	}

	/**
	 * FileSystemObjectProperties.fromPath does the lookup; if it fails, the mapped code is sent
	 * with an empty result.
	 */
	public void onGetFileProperties(final PocketComm comm) throws IOException {
		// get filter file path
		final SotiDataBuffer payload = comm.getPayload();
		final String path = getFilePath(payload);

		final SotiDataBuffer result = new SotiDataBuffer(false);
		int error = 0;
		try {
			final FileSystemObjectProperties props = FileSystemObjectProperties.fromPath(path);
			props.serialize(result);
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onGetFileProperties]", e);
		}
		comm.sendResponse(error, result);
	}

	/**
	 * Answers with the free bytes of the storage holding the path's directory part. The incoming
	 * payload buffer is reused as the response: it is reset after the path is read and then gets
	 * the free size as one long, so the reply body is empty when the lookup fails.
	 */
	public void onGetFreeSpace(final PocketComm comm) throws IOException {
		// get filter file path
		final SotiDataBuffer payload = comm.getPayload();
		final String path = getFilePath(payload);
		int error = 0;
		payload.reset();

		try {
			final FilePath filePath = FilePath.fromString(path);
			final long freeSpaceSize = memoryInfo.getStorageFreeByPath(filePath.getPath());

			payload.writeLong(freeSpaceSize);
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onGetFreeSpace]", e);
		}
		comm.sendResponse(error, payload);
	}

	/**
	 * The payload holds the path, then a mask of bits to set and a mask to clear, applied in that
	 * order, so a bit in both masks ends up cleared. For example, current 0x21, add 0x02 and
	 * remove 0x01 gives (0x21 | 0x02) & ~0x01 = 0x22. The reply carries the attributes read back
	 * after a successful set, otherwise the last value computed here (0 when the path lookup
	 * failed).
	 */
	public void onFileAttributes(final PocketComm comm) throws IOException {
		// get filter file path
		final SotiDataBuffer payload = comm.getPayload();
		final String path = getFilePath(payload);
		final int attribsToAdd = payload.readInt();
		final int attribsToRemove = payload.readInt();

		int attributes = 0;
		int error = 0;

		try {
			final FileSystemObject fso = FileSystemObject.fromPath(path);
			attributes = fso.getAttributes();
			attributes |= attribsToAdd;
			attributes &= ~attribsToRemove;

			// A computed value of 0 is not written to the object; the reply then reports 0 with
			// code 0.
			if (attributes != 0) {
				if (fso.setAttributes(attributes)) {
					// get the actual attributes of the file after server tried to set
					attributes = fso.getAttributes();
				} else {
					// This IOException has no cause, so it maps to -1.
					throw new IOException("Failed to set object attributes");
				}
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onFileAttributes]", e);
		}

		payload.reset();
		payload.writeInt(attributes);
		comm.sendResponse(error, payload);
	}

	/**
	 * Only checks the target: an existing directory gives 0, an existing non-directory 267, and a
	 * missing path 3. No directory is remembered, and the reply has no body.
	 */
	public void onChangeDirectory(final PocketComm comm) throws IOException {
		int error = 0;

		// get filter file path
		final SotiDataBuffer payload = comm.getPayload();

		final String path = getFilePath(payload);

		try {
			final File file = new File(path);
			if (file.exists()) {
				if (!file.isDirectory()) {
					error = 267;
				}
			} else {
				error = 3;
			}
		} catch (final Exception ex) {
			error = exceptionToWin32Error(ex);
		}

		comm.sendResponse(error);
	}

	public void commandNotSupported(final PocketComm comm) throws IOException {
		comm.sendResponse(50); // ERROR_NOT_SUPPORTED
	}

	/**
	 * Reads the source, destination and overwrite flag through FilesFromTo.invoke, copies, and
	 * replies with the code only.
	 */
	public void onCopyFile(final PocketComm comm) throws IOException {
		final int error = copy(new FilesFromTo(comm).invoke());
		comm.sendResponse(error);
	}

	/**
	 * Both overloads pass the string through FilePath.normalizeFilePath; invoke also keeps the raw
	 * destination string, because its trailing separator is checked before normalizing.
	 */
	private String getFilePath(final SotiDataBuffer payload) throws IOException {
		return getFilePath(payload.readString());
	}

	private String getFilePath(final String path) throws IOException {
		return FilePath.normalizeFilePath(path);
	}

	/**
	 * The checks run in order and the first failure wins. An invalid destination from invoke gives
	 * 3 without looking at the source; otherwise validateCopyMoveOperations checks the source and
	 * destination. Only when both pass is the copy handed to fileSystem.copyFolder, for a file
	 * source as well as a folder.
	 */
	private int copy(final FilesFromTo filesFromTo) {

		final File srcFile = filesFromTo.getSrcFile();
		final File dstFile = filesFromTo.getDstFile();
		final boolean overwriteIfExists = filesFromTo.isOverwriteIfExists();

		int error = 0;

		if (!filesFromTo.isValidDestinationFile()) {
			error = 3; // ERROR_PATH_NOT_FOUND
			logger.warn("[FileSystemRemoteControlHandler.copy]: ERROR_PATH_NOT_FOUND, src = %s, dst = %s", srcFile.getPath(), dstFile.getPath());
		} else {
			error = validateCopyMoveOperations(srcFile, dstFile, overwriteIfExists);
		}

		if (error == 0) {
			try {
				fileSystem.copyFolder(srcFile, dstFile);
			} catch (final Exception e) {
				error = exceptionToWin32Error(e);
				logger.error("[FileSystemRemoteControlHandler.copy]", e);
			}
		}
		return error;
	}

	/**
	 * Returns 2 for a missing source, 5 for an unreadable one, and 183 when the destination exists
	 * while the third argument is true; copy passes the payload's overwrite flag here. Otherwise
	 * it returns 0. Because of the order, a missing source is reported even if the destination
	 * also exists.
	 */
	private int validateCopyMoveOperations(final File src, final File dst, final boolean failIfExists) {
		int error = 0;
		try {
			if (!src.exists()) {
				error = 2; // ERROR_FILE_NOT_FOUND
				logger.warn("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_FILE_NOT_FOUND, src = %s", src.getPath());
			} else if (!src.canRead()) {
				error = 5; // ERROR_ACCESS_DENIED
				logger.warn("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_ACCESS_DENIED, src = %s", src.getPath());
			} else if (dst.exists() && failIfExists) {
				error = 183; // ERROR_ALREADY_EXISTS
				logger.warn("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_ALREADY_EXISTS, src = %s, dst = %s", src.getPath(), dst.getPath());
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.validateCopyMoveOperations]", e);
		}

		return error;
	}

	public void onMoveFile(final PocketComm comm) throws IOException {
		final int error = move(new FilesFromTo(comm).invoke());
		comm.sendResponse(error);
	}

	/**
	 * A move is a copy followed by deleting the source, so a failed copy leaves the source
	 * untouched. A directory source is removed through fileSystem.deleteFolder. A file that cannot
	 * be deleted is only logged, and the move still reports 0.
	 */
	private int move(final FilesFromTo filesFromTo) {
		int error = copy(filesFromTo);
		if (error == 0) {
			try {
				// deleting the source file(s) in case of directory for MOVE operation
				final File srcFile = filesFromTo.getSrcFile();
				if (srcFile.isDirectory()) {
					fileSystem.deleteFolder(srcFile);
				} else if (srcFile.exists() && !srcFile.delete()) {
					logger.error("FileSystemRemoteControlHandler.move] Unable to delete: %s", srcFile.getName());
				}
			} catch (final Exception e) {
				error = exceptionToWin32Error(e);
				logger.error("[FileSystemRemoteControlHandler.move]", e);
			}
		}
		return error;
	}

	/**
	 * Uses the same path as move, so a rename copies and then deletes.
	 */
	public void onRenameFile(final PocketComm comm) throws IOException {
		onMoveFile(comm);
	}

	/**
	 * Creates one directory level with mkdir, so the parent must already exist and be writable. It
	 * returns 183 when the path exists, 5 when the parent is not writable, and -1 when mkdir
	 * fails. For a path without a parent, getParentFile returns null and the resulting exception
	 * maps to -1.
	 */
	public void onMakeDirectory(final PocketComm comm) throws IOException {
		final String path;
		int error = 0;
		// Payload reads happen under the comm lock, like other handlers that lock comm around
		// getPayload, so their reads of the request buffer do not interleave.
		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();
			path = getFilePath(payload);
		}

		try {
			final File destDir = new File(path);
			if (destDir.exists()) {
				error = 183; // ERROR_ALREADY_EXISTS
			} else if (!destDir.getParentFile().canWrite()) {
				error = 5; // ERROR_ACCESS_DENIED
			} else if (!destDir.mkdir()) {
				error = -1;
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onMakeDirectory]", e);
		}

		comm.sendResponse(error);
	}

	public void onDeleteFile(final PocketComm comm) throws IOException {
		final String path;
		synchronized (comm) {
			// get filter file path
			final SotiDataBuffer payload = comm.getPayload();
			path = getFilePath(payload);
		}

		int error;
		try {
			final File file = new File(path);
			error = delete(file);
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onDeleteFile]", e);
		}

		comm.sendResponse(error);
	}

	/**
	 * Returns 0 after a successful delete and 2 for a missing path. If the delete fails, it
	 * returns -1 when the file is writable and 5 when it is not. An unwritable file is still tried
	 * after a warning. File.delete removes a directory only when it is empty.
	 */
	private int delete(final File file) {
		int error = 0;
		if (file.exists()) {
			if (!file.canWrite()) {
				logger.warn("[FileSystemRemoteControlHandler.delete] - file is not writable");
			}

			if (file.delete()) {
				error = 0;
			} else {
				logger.error("[FileSystemRemoteControlHandler.delete] - could not delete the file: %s", file.getPath());
				if (file.canWrite()) {
					error = -1;
				} else {
					error = 5; // ERROR_ACCESS_DENIED
				}
			}
		} else {
			error = 2; // ERROR_FILE_NOT_FOUND
		}

		return error;
	}

	/**
	 * Shares onDeleteFile and its single File.delete call, so only an empty directory is removed.
	 */
	public void onDeleteDirectory(final PocketComm comm) throws IOException {
		onDeleteFile(comm);
	}

	/**
	 * The payload holds the target path, the expected total size and the block size. currentFile
	 * is replaced before any check runs, even when the request is then rejected. An existing file
	 * is emptied; a new file is created and removed again with code 112 when free space is below
	 * the expected size.
	 */
	public void downloadFile(final PocketComm comm) throws IOException {
		int fileSize;
		int blockSize;
		synchronized (comm) {
			// get filter file path
			final SotiDataBuffer payload = comm.getPayload();
			this.currentFile = getFilePath(payload);
			fileSize = payload.readInt();
			blockSize = payload.readInt();
		}

		int error = 0;
		if (blockSize < BLOCK_SIZE) {
			error = 87;
		} else {
			try {
				if (!TextUtils.isEmpty(currentFile)) {
					final File file = new File(currentFile);
					// The parent directory must be writable; for a path without a parent,
					// getParentFile returns null and the resulting exception maps to -1.
					if (file.getParentFile().canWrite()) {
						if (file.exists()) {
							// The free-space check runs only for newly created files; an existing
							// file is truncated to zero length and the request answers 0.
							truncate(file, 0);
						} else if (file.createNewFile()) {
							final FilePath filePath = FilePath.fromString(currentFile);
							final long freeSpaceSize = memoryInfo.getStorageFreeByPath(filePath.getPath());
							// For example, 5,000 free bytes with fileSize 8,000 gives 112, and the
							// empty file just created is deleted.
							if (freeSpaceSize < fileSize) {
								error = 112;
								if (!file.delete()) {
									logger.warn("[FileSystemRemoteControlHandler.downloadFile] - couldn't delete empty file. path = %s",
											currentFile);
								}
							}
						}
					} else {
						error = 5; // ERROR_ACCESS_DENIED
					}
				} else {
					error = 87;
				}
			} catch (final Exception e) {
				error = exceptionToWin32Error(e);
				logger.error("[FileSystemRemoteControlHandler.downloadFile]", e);
			}
		}

		comm.sendResponse(error);
	}

	/**
	 * Opening a FileOutputStream without append already empties the file, and the channel truncate
	 * then sets the length to size; any failure is only logged, so downloadFile still answers 0.
	 */
	private void truncate(final File file, final int size) {
		try (final FileOutputStream fileToTruncate = new FileOutputStream(file)) {
			final FileChannel fc = fileToTruncate.getChannel();
			fc.truncate(size);
		} catch (final IOException e) {
			logger.error("[FileSystemRemoteControlHandler.truncate]", e);
		}
	}

	/**
	 * Writes the whole payload, from 0 to its length, to currentFile. The file is reopened in
	 * append mode on each call, so chunks land in the order the calls arrive. Nothing here tracks
	 * a position or the expected size. The response is sent while still holding the comm lock.
	 */
	public void downloadFileData(final PocketComm comm) throws IOException {
		int error = 0;
		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();

			OutputStream os = null;
			try {
				if (TextUtils.isEmpty(currentFile)) {
					error = 87;
				} else {
					os = new FileOutputStream(currentFile, true);
					os.write(payload.getArray(), 0, payload.getLength());
				}
			} catch (final Exception e) {
				error = exceptionToWin32Error(e);
				logger.error("[FileSystemRemoteControlHandler.downloadFileData]", e);
			} finally {
				IOUtils.closeQuietly(os);
			}

			comm.sendResponse(error);
		}
	}

	/**
	 * Stores the path in currentFile and checks the block size. For a readable regular file it
	 * replies with the size narrowed to int, the attributes, two zero longs and the last-modified
	 * time. A missing path or a directory gives 2, and an unreadable file gives 5.
	 */
	public void uploadFile(final PocketComm comm) throws IOException {
		int blockSize = 0;

		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();
			this.currentFile = getFilePath(payload);
			blockSize = payload.readInt();
		}

		int error = 0;
		final SotiDataBuffer result = new SotiDataBuffer();

		if (blockSize < BLOCK_SIZE) {
			error = 87;
		} else {
			try {
				if (!TextUtils.isEmpty(currentFile)) {
					final File file = new File(currentFile);
					if (file.exists() && file.isFile()) {
						if (file.canRead()) {
							final FileSystemObject obj = FileSystemObject.fromFile(file);

							result.writeInt((int) obj.getSize());
							result.writeInt(obj.getAttributes());
							result.writeLong(0);
							result.writeLong(0);
							result.writeLong(obj.getLastModifiedTime());
						} else {
							error = 5; // ERROR_ACCESS_DENIED
						}
					} else {
						error = 2; // ERROR_FILE_NOT_FOUND
					}
				} else {
					error = 87;
				}
			} catch (final Exception e) {
				error = exceptionToWin32Error(e);
				logger.error("[FileSystemRemoteControlHandler.uploadFile]", e);
			}
		}

		comm.sendResponse(error, result);
	}

	public void uploadFileData(final PocketComm comm) throws IOException {
		int offset;
		int blockSize;
		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();
			offset = payload.readInt();
			blockSize = payload.readInt();
		}

		int error = 0;
		final SotiDataBuffer result = new SotiDataBuffer();
		InputStream is = null;
		try {
			if (TextUtils.isEmpty(currentFile)) {
				error = 87;
			} else {

				// Bytes left after offset; a negative offset counts from 0, and an offset past the
				// end leaves 0. For example, length 3,000, offset 2,048 and block 4,096 give
				// remaining 952 and readSize 952, while offset 5,000 gives readSize 0.
				final long remaining = Math.max(0L, new File(currentFile).length() - Math.max(0, offset));
				final int readSize = (int) Math.min((long) blockSize, remaining);

				// The read below writes straight into the buffer's backing array, so it must hold
				// readSize bytes first.
				result.ensureCapacity(readSize);

				is = new FileInputStream(currentFile);
				// A short skip is only logged; the read then continues from wherever the stream
				// stands.
				if (is.skip(offset) != offset) {
					logger.error("[FileSystemRemoteControlHandler.uploadFileData]: failed to offset = %d bytes in file: %s", offset, currentFile);
				}
				// One read may return fewer bytes than asked or -1 at end of file; -1 becomes
				// length 0, so the reply carries an empty block.
				final int amountRead = is.read(result.getArray(), 0, readSize);
				final int readBytes = amountRead < 0 ? 0 : amountRead;
				result.setLength(readBytes);
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.uploadFileData]", e);
		} finally {
			IOUtils.closeQuietly(is);
		}

		comm.sendResponse(error, result);
	}

	/**
	 * The payload holds the path and a Windows-format time, which setLastModified converts with
	 * DateTimeUtils before applying it.
	 */
	public void onSetFileTime(final PocketComm comm) throws IOException {
		final String path;
		final long newDateTime;
		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();
			// Same result as getFilePath(payload), written through the string overload.
			path = getFilePath(payload.readString());
			newDateTime = payload.readLong();
		}

		int error;
		try {
			final File file = new File(path);
			error = setLastModified(file, newDateTime);
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onSetFileTime]", e);
		}

		comm.sendResponse(error);
	}

	/**
	 * Returns 2 for a missing file and 5 for one that is not writable. When File.setLastModified
	 * itself fails, the failure is logged and 0 is still returned.
	 */
	private int setLastModified(final File file, final long newDateTime) {
		int error = 0;
		if (file.exists()) {
			if (!file.canWrite()) {
				error = 5; // ERROR_ACCESS_DENIED
			} else {
				if (!file.setLastModified(DateTimeUtils.convertWindowsTimeToUnixTime(newDateTime))) {
					// 'newDateTime' is out of supported range or a problem occurs when writing file system is read-only
					logger.warn("[FileSystemRemoteControlHandler.setLastModified] - failed to set time for file: %s", file.getPath());
					error = 0; // ignoring error
				}
			}
		} else {
			error = 2; // ERROR_FILE_NOT_FOUND
		}

		return error;
	}

	/**
	 * Empties a directory by deleting it entirely through fileSystem.deleteFolder and then
	 * creating it again with mkdir. If it still exists after the delete, or cannot be recreated,
	 * the answer is -1; a missing path gives 2.
	 */
	public void onEmptyDirectory(final PocketComm comm) throws IOException {
		final String path;
		int error = 0;
		synchronized (comm) {
			// get filter file path
			final SotiDataBuffer payload = comm.getPayload();
			path = getFilePath(payload);
		}

		try {
			final File folder = new File(path);
			if (folder.exists()) {
				fileSystem.deleteFolder(folder);

				if (folder.exists()) {
					error = -1;
				} else if (!folder.mkdir()) {
					error = -1;
				}
			} else {
				error = 2; // ERROR_FILE_NOT_FOUND
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onEmptyDirectory]", e);
		}
		comm.sendResponse(error);
	}

	/**
	 * The payload holds the path, an attribute mask and an optional long time. A time of 0 or
	 * less, or a mask of 0, skips that step. The reply code comes from setLastModified; a failed
	 * attribute set is only logged.
	 */
	public void onSetFileProp(final PocketComm comm) throws IOException {
		final String path;
		final int attributes;
		final long fileTime;
		synchronized (comm) {
			// get filter file path
			final SotiDataBuffer payload = comm.getPayload();
			path = getFilePath(payload);
			attributes = payload.readInt();
			if (payload.available() >= LONG_SIZE) {
				fileTime = payload.readLong();
			} else {
				fileTime = 0;
			}
		}

		int error = 0;
		try {
			if (fileTime > 0) {
				final File file = new File(path);
				error = setLastModified(file, fileTime);
			}
			if (attributes != 0) {
				final FileSystemObject fso = FileSystemObject.fromPath(path);
				if (!fso.setAttributes(attributes)) {
					logger.warn("[FileSystemRemoteControlHandler.onSetFileProp] - filed to set file attributes. path = " + path);
				}
			}
		} catch (final Exception e) {
			error = exceptionToWin32Error(e);
			logger.error("[FileSystemRemoteControlHandler.onSetFileProp]", e);
		}

		comm.sendResponse(error);
	}

	/**
	 * Replies with one byte: 1 when the directory part of the path holds at least one directory
	 * matching the name pattern, otherwise 0. There is no error code, so any failure, including
	 * listFiles returning null for a missing directory, is logged and answered as 0.
	 */
	public void onCheckSubDirectories(final PocketComm comm) throws IOException {
		final String path;
		boolean found = false;
		synchronized (comm) {
			// get filter file path
			final SotiDataBuffer payload = comm.getPayload();
			path = getFilePath(payload);
		}

		try {
			final FilePath filePath = FilePath.fromString(path);
			final File file = new File(filePath.getPath());
			final File[] list = file.listFiles(new FileWildcardFilter(filePath.getName()).directoriesOnly(true));
			if (list.length > 0) {
				found = true;
			} else {
				found = false;
			}
		} catch (final Exception e) {
			logger.error("[FileSystemRemoteControlHandler.onCheckSubDirectories]", e);
		}

		final SotiDataBuffer result = new SotiDataBuffer();
		result.writeByte(!found ? 0 : 1);
		comm.sendResponse(result);
	}

	/**
	 * Runs the payload string through MacroReplacer.process and returns the resulting string. The
	 * call is outside any try, so an exception from it propagates to the caller instead of being
	 * answered with a code.
	 */
	public void onEvaluateMacro(final PocketComm comm) throws IOException {
		final String in;
		synchronized (comm) {
			final SotiDataBuffer payload = comm.getPayload();
			in = payload.readString();
		}

		final String out = this.macroReplacer.process(in);

		final SotiDataBuffer result = new SotiDataBuffer();
		result.writeString(out);
		comm.sendResponse(result);
	}

	/**
	 * Holds the parsed source and destination of a copy or move; invoke must be called before the
	 * getters, which return null or false until then.
	 */
	private class FilesFromTo {
		private static final String BACK_SLASH_SEPARATOR = "\\";
		private static final String FORWARD_SLASH_SEPARATOR = "/";
		private boolean overwriteIfExists;
		private File dstFile;
		private File srcFile;
		private boolean validDestinationFile;
		private final PocketComm comm;

		protected FilesFromTo(final PocketComm comm) {
			this.comm = comm;
		}

		public boolean isOverwriteIfExists() {
			return overwriteIfExists;
		}

		boolean isValidDestinationFile() {
			return validDestinationFile;
		}

		public File getSrcFile() {
			return srcFile;
		}

		public File getDstFile() {
			return dstFile;
		}

		/**
		 * Reads the source path, the raw destination string and an optional overwrite byte, then
		 * settles the real destination. An existing directory destination gets the source name
		 * appended when the source exists, so /a/b.txt to an existing /c gives /c/b.txt. The
		 * destination is marked invalid, which copy answers with 3, in three cases: an existing
		 * non-directory destination, a parent that is not a directory, or a non-directory source
		 * sent to a path ending in a slash or backslash.
		 */
		public FilesFromTo invoke() throws IOException {
			validDestinationFile = true;
			final String from;
			final String dstStr;
			final String to;
			synchronized (comm) {
				final SotiDataBuffer payload = comm.getPayload();

				from = getFilePath(payload);
				dstStr = payload.readString();
				to = getFilePath(dstStr);
				// The overwrite byte is optional; when absent the flag is false.
				overwriteIfExists = payload.available() > 0 && payload.readByte() != 0;
			}

			srcFile = new File(from);
			dstFile = new File(to);
			if (dstFile.exists()) {
				if (dstFile.isDirectory()) {
					if  (srcFile.exists() && (srcFile.isFile() || srcFile.isDirectory())) {
						dstFile = new File(dstFile.getPath() + File.separator + srcFile.getName());
					}
				} else {
					validDestinationFile = false;
				}
			} else {
				// getParentFile is null for a destination without a parent, and the resulting
				// exception leaves invoke and the calling handler.
				if (!dstFile.getParentFile().isDirectory()) {
					validDestinationFile = false;
				} else if (!srcFile.isDirectory()
						&& (dstStr.endsWith(BACK_SLASH_SEPARATOR) || dstStr.endsWith(FORWARD_SLASH_SEPARATOR))) {
					validDestinationFile = false;
				}
			}
			return this;
		}
	}
}
