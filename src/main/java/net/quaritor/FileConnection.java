/*
 * Wraps a java.io.File path behind a small file API: status queries, listing, creation, deletion,
 * streams, truncation and free-space lookup. Listing never returns null, and most failures come
 * back as booleans or log entries instead of exceptions.
 */
package net.quaritor;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class FileConnection {

	public static final String[] EMPTY_STRING_LIST = new String[0];
	public static final File[] EMPTY_FILE_LIST = new File[0];

	private final File file;

	public FileConnection(String fileName) {
		// File.getParent returns null for a path with no parent part, such as "a.txt", so
		// getParentFile then reaches this check with null.
		Assert.notNull(fileName, "fileName parameter can't be null.");
		file = new File(fileName);
	}

	public FileConnection getParentFile() {
		return new FileConnection(file.getParent());
	}

	public boolean canWrite() {
		return file.canWrite();
	}

	public boolean canRead() {
		return file.canRead();
	}

	public boolean isHidden() {
		return file.isHidden();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	public void setWritable(boolean writable) {
		// Only false has an effect; true leaves the permissions as they are.
		if (!writable) {
			file.setReadOnly();
		}
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public int fileSize() {
		// The long length is narrowed to int, so a 3,000,000,000 byte file comes back negative.
		return (int) file.length();
	}

	@NotNull
	public List<String> list() {
		String[] fileList = file.list();
		// File.list returns null for a non-directory or on I/O error; the shared empty array keeps
		// the result non-null. Arrays.asList gives a fixed-size list, so add and remove throw.
		if (fileList == null) {
			fileList = EMPTY_STRING_LIST;
		}
		return Arrays.asList(fileList);
	}

	@NotNull
	public List<File> listFiles() {
		File[] fileList = file.listFiles();
		if (fileList == null) {
			fileList = EMPTY_FILE_LIST;
		}
		return Arrays.asList(fileList);
	}

	public boolean create() throws IOException {
		return file.createNewFile();
	}

	public OutputStream openOutputStream(int fileSize) throws IOException {
		// A size of 0 overwrites the file from the start; any other value appends to its existing
		// content.
		return fileSize == 0 ? new FileOutputStream(file) : new FileOutputStream(file, true);
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	public boolean delete() {
		return file.delete();
	}

	public long availableSize() {
		StatFs fs = new StatFs(file.getAbsolutePath());
		long sizeAvail = fs.getAvailableBlocks();
		// sizeAvail is long, so the product is computed in long: 1,000,000 blocks of 4096 bytes
		// gives 4,096,000,000, beyond int range.
		return sizeAvail * fs.getBlockSize();
	}

	public void truncate(int newSize) {
		// Opened without truncating, so content up to newSize is kept.
		try (RandomAccessFile fileToTruncate = new RandomAccessFile(file, "rw")) {
			FileChannel fc = fileToTruncate.getChannel();
			fc.truncate(newSize);
		} catch (IOException e) {
			// Errors are only logged, so callers cannot tell whether truncation happened.
			Log.e("soti", "truncate failed", e);
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	public void mkdir() {
		// Creates one level only, so it does nothing when the parent is missing.
		file.mkdir();
	}

	public boolean exists() {
		return file.exists();
	}
}
