/*
 * Converts a content item to and from its binary form in a SotiDataBuffer. Fields are read back
 * purely by position, so both methods must handle the same fields in the same order. One mismatch
 * shifts every later read.
 */
package net.quaritor.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * A pure utility class that has methods to serialize and deserialize a content description.
 * 
 * 
 */
public final class CommContentInfoUtils {

	/**
	 * Bit value in contentAttr that marks a file as on demand; deserializeContentInfo tests it,
	 * e.g. contentAttr 5 gives 5 & 4 = 4, so the flag is true.
	 */
	private static final int FILE_ON_DEMAND = 4;
	
	private CommContentInfoUtils() { // Prevent instantiation.

	}

	/**
	 * Write order must mirror deserializeContentInfo field for field, including sourceFile between
	 * filePath and friendlyName. The mod date, the creation date and the validity dates are
	 * converted to Windows time.
	 */
	public static void serializeContentInfo(final SotiDataBuffer buf, final ContentInfoItem rec) throws IOException {
		final int fileId = rec.getFileId();
		final int fileVersion = rec.getFileVersion();
		final int fileAttr = rec.getFileAttr();
		// The size written is the size on storage.
		final long fileSize = rec.getFileSizeOnStorage();
		final long fileModDate = DateTimeUtils.convertJavaTimeToWindowsTime(rec.getFileModDate());
		final long fileCreateDate = DateTimeUtils.convertJavaTimeToWindowsTime(rec.getFileCreateDate());
		final String filePath = rec.getvPathToFile();
		final String friendlyName = rec.getFriendlyName();
		final String description = rec.getDescription();
		final String versionNo = rec.getVersionNo();
		final long notBefore = DateTimeUtils.convertJavaTimeToWindowsTime(rec.getNotBefore());
		final long notAfter = DateTimeUtils.convertJavaTimeToWindowsTime(rec.getNotAfter());
		final int contentAttr = rec.getContentAttr();
		final String userNotes = rec.getUserNotes();
		// The status field is always written as 0, whatever the item holds; only the reading side
		// interprets it.
		final int contentFileStatus = 0;
		final int networkType = rec.getNetworkType();

		buf.writeInt(fileId);
		buf.writeInt(fileVersion);
		buf.writeInt(fileAttr);
		buf.writeLong(fileSize);
		buf.writeLong(fileModDate);
		buf.writeLong(fileCreateDate);
		buf.writeString(filePath);
		
		final String sourceFile = rec.getSourceFile();
		buf.writeString(sourceFile);

		buf.writeString(friendlyName);
		buf.writeString(description);
		buf.writeString(versionNo);
		buf.writeLong(notBefore);
		buf.writeLong(notAfter);
		buf.writeInt(contentAttr);
		buf.writeString(userNotes);
		buf.writeInt(contentFileStatus);

		final List<String> labels = rec.getLabels();

		// A null label list is written as a count of 0, so the reader gets back an empty list
		// rather than null.
		if (labels == null) {
			buf.writeInt(0);
		} else {
			buf.writeInt(labels.size());

			for (final String label : labels) {
				buf.writeString(label);
			}
		}
		buf.writeInt(networkType);
	}

	/**
	 * Deserilize a content info recod from a binary buffer.
	 * 
	 * @param buf
	 *            A binary message buffer.
	 * @return A content info record.
	 */
	public static ContentInfoItem deserializeContentInfo(final SotiDataBuffer buf) throws IOException {
		final int fileId = buf.readInt();
		final int fileVersion = buf.readInt();
		final int fileAttr = buf.readInt();
		final long fileSize = buf.readLong();
		final long fileModDate = DateTimeUtils.convertWindowsTimeToUnixTime(buf.readLong());
		final long fileCreateDate = DateTimeUtils.convertWindowsTimeToUnixTime(buf.readLong());
		final String filePath = buf.readString();
		
		final String sourceFile = buf.readString();
		
		final String friendlyName = buf.readString();
		final String description = buf.readString();
		final String versionNo = buf.readString();
		final long windowsNotBefore = buf.readLong();
		final long notBefore = DateTimeUtils.convertWindowsTimeToUnixTime(windowsNotBefore);
		final long windowsNotAfter = buf.readLong();
		final long notAfter = DateTimeUtils.convertWindowsTimeToUnixTime(windowsNotAfter);
		final int contentAttr = buf.readInt();
		final String userNotes = buf.readString();
		final int contentFileStatus = buf.readInt();

		final List<String> labels = new ArrayList<String>();
		// A zero or negative count reads no labels and leaves the list empty.
		final int count = buf.readInt();

		for (int i = 0; i < count; i++) {
			labels.add(buf.readString());
		}

		final int networkType = buf.readInt();
		
		// The arrival time is not in the buffer; it comes from DateTimeUtils.getCMTime() at the
		// moment the record is read.
		final long arriveTime = DateTimeUtils.getCMTime();

		// Arguments follow createNewInstance's parameter order, not the wire order; for example,
		// sourceFile comes after networkType here. Bit 0 of contentFileStatus becomes a flag, so a
		// status of 3 gives 3 & 1 = 1, which is true.
		return ContentInfoItem.createNewInstance(fileId, fileVersion, fileModDate, fileCreateDate, filePath, friendlyName,
				description, versionNo, notBefore, notAfter, contentAttr, labels, networkType, sourceFile, fileAttr,
				fileSize, userNotes, ((contentFileStatus & 0x01) == 1), false, (contentAttr & FILE_ON_DEMAND) == FILE_ON_DEMAND, arriveTime);
	}
}
