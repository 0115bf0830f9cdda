/*
 * Holds the metadata of one content library entry, a file version or a folder, built through four
 * static factories that differ in id, date handling and folder flag. Most fields are final, but
 * size, dates, downloaded flag, system path, folder flag and parent id can change after
 * construction. The storage checks getFileSizeOnStorage and hasPayload read the file at the system
 * path and, when that reads as empty, a temporary receive file. The validity checks compare the
 * notBefore and notAfter window with the current CM time, and serialize hex-encodes the entry
 * through CommContentInfoUtils. equals and hashCode cover every field except id.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.CommContentInfoUtils;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.StringUtils;

public final class ContentInfoItem {

    /**
     * 24 * 60 * 60 * 1000 milliseconds; DAYS_7 (604800000 ms) is the window isExpiring measures
     * against.
     */
    private static final long DAY_IN_MILLIS = 86400000L;
    private static final long DAYS_7 = 7 * DAY_IN_MILLIS;
    /**
     * Shared read-only empty label list for the folder factories; the constructor wraps it again,
     * which keeps it empty and read-only.
     */
    private static final List<String> EMPTY_LIST = Collections.emptyList();

    /**
     * Rebuilds an entry whose id and system path are already known, passing notBefore and notAfter
     * through unchanged. labels must not be null, because Collections.unmodifiableList throws
     * NullPointerException on null; the result is a read-only view, so changes made later through
     * the caller's own list still show up in getLabels.
     */
    public static ContentInfoItem createInstance(long id, int fileId, int fileVersion, long fileModDate, long fileCreateDate,
                                                 String vPathToFile, String friendlyName, String description, String versionNo,
                                                 long notBefore, long notAfter, int contentAttr, List<String> labels,
                                                 int networkType, String sourceFile, int fileAttr, long fileSize,
                                                 String userNotes, boolean read, boolean downloaded, boolean onDemand,
                                                 String sysPath, long arriveTime) {
        return new ContentInfoItem(id, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile, friendlyName, description,
                versionNo, notBefore, notAfter, contentAttr, Collections.unmodifiableList(labels),
                networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, sysPath, arriveTime);
    }

    /**
     * Builds an entry that has no storage id yet: id is -1, the system path is empty, and
     * notBefore and notAfter are converted through DateTimeUtils.getCMTime, unlike in
     * createInstance.
     */
    public static ContentInfoItem createNewInstance(int fileId, int fileVersion, long fileModDate, long fileCreateDate,
                                                    String vPathToFile, String friendlyName, String description, String versionNo,
                                                    long notBefore, long notAfter, int contentAttr, List<String> labels,
                                                    int networkType, String sourceFile, int fileAttr, long fileSize,
                                                    String userNotes, boolean read, boolean downloaded, boolean onDemand,
                                                    long arriveTime) {
        return new ContentInfoItem(-1, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile, friendlyName, description,
                versionNo, DateTimeUtils.getCMTime(notBefore), DateTimeUtils.getCMTime(notAfter), contentAttr, labels,
                networkType, sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, "", arriveTime);
    }

    /**
     * Folder under parentId, with zeroed ids, dates and size, fileAttr -1, no labels and fileName
     * as the friendly name. folder and parentId are set after construction because the constructor
     * always starts with folder false and parentId 0.
     */
    public static ContentInfoItem createNewFolder(long parentId, String path, String systemPath, String fileName) {
        ContentInfoItem item = new ContentInfoItem(0, 0, 0, 0, 0, path, fileName, "", "", 0, 0, 0, EMPTY_LIST, 0, "", -1, 0, "", false, false, false, systemPath, 0);
        item.setFolder(true);
        item.setParentId(parentId);
        return item;
    }

    /**
     * Folder keyed by fileId and fileVersion with empty paths; parentId stays 0 because it is not
     * set here.
     */
    public static ContentInfoItem createFolder(int fileId, int fileVersion, String fileName) {
        ContentInfoItem item = new ContentInfoItem(0, fileId, fileVersion, 0, 0, "", fileName, "", "", 0, 0, 0, EMPTY_LIST, 0, "", -1, 0, "", false, false, false, "", 0);
        item.setFolder(true);
        return item;
    }

    /**
     * -1 when created by createNewInstance, 0 for both folder factories; equals and hashCode
     * ignore it.
     */
    private final long id;
    private final int fileId;
    private final int fileVersion;
    private long fileModDate;
    private long fileCreateDate;
    private final String vPathToFile;
    private final String friendlyName;
    private final String description;
    private final String versionNo;
    private final long notBefore;
    private final long notAfter;
    private final int contentAttr;
    private final List<String> labels;
    private final int networkType;
    private final String sourceFile;
    private final int fileAttr;
    private long fileSize;
    private final String userNotes;
    private final boolean read;
    private boolean downloaded;
    private final boolean onDemand;
    private String systemPath;
    private boolean folder;
    private final long arriveTime;
    private long parentId;

    /**
     * Package-private, so the factories decide the id and how dates are prepared. folder always
     * starts false and parentId keeps its default 0, so any other value must be set afterwards.
     */
    ContentInfoItem(long id, int fileId, int fileVersion, long fileModDate, long fileCreateDate, String vPathToFile,
                    String friendlyName, String description, String versionNo, long notBefore, long notAfter, int contentAttr,
                    List<String> labels, int networkType, String sourceFile, int fileAttr, long fileSize,
                    String userNotes, boolean read, boolean downloaded, boolean onDemand, String sysPath,
                    long arriveTime) {
        this.id = id;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.fileModDate = fileModDate;
        this.fileCreateDate = fileCreateDate;
        this.vPathToFile = vPathToFile;
        this.friendlyName = friendlyName;
        this.description = description;
        this.versionNo = versionNo;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.contentAttr = contentAttr;
        this.labels = Collections.unmodifiableList(labels);
        this.networkType = networkType;
        this.sourceFile = sourceFile;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.userNotes = userNotes;
        this.read = read;
        this.downloaded = downloaded;
        this.onDemand = onDemand;
        this.systemPath = sysPath;
        this.folder = false;
        this.arriveTime = arriveTime;
    }

    public long getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getFileAttr() {
        return fileAttr;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileModDate() {
        return fileModDate;
    }

    public long getFileCreateDate() {
        return fileCreateDate;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public int getContentAttr() {
        return contentAttr;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public String getvPathToFile() {
        return vPathToFile;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Fills a fresh SotiDataBuffer through CommContentInfoUtils.serializeContentInfo and returns
     * its bytes as a hex string; an IOException from serialization propagates to the caller.
     */
    public String serialize() throws IOException {
        final SotiDataBuffer buf = new SotiDataBuffer();
        CommContentInfoUtils.serializeContentInfo(buf, this);
        return StringUtils.byteArrayToHex(buf.getArray());
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // DateFormat.format takes a Number as epoch milliseconds, so the long notAfter and
        // notBefore print as dates; an unset value of 0 prints as the epoch in the local time
        // zone.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
        return "ContentInfoItem{" +
                "id=" + id +
                ", fileId=" + fileId +
                ", fileVersion=" + fileVersion +
                ", vPathToFile='" + vPathToFile + '\'' +
                ", friendlyName ='" + friendlyName + '\'' +
                ", sourceFile ='" + sourceFile + '\'' +
                ", fileSize=" + fileSize +
                ", onDemand=" + isOnDemand() +
                ", notAfter=" + dateFormat.format(getNotAfter()) +
                ", notBefore=" + dateFormat.format(getNotBefore()) +
                '}';
    }

    public List<String> getLabels() {
        return labels;

    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * File.length returns 0 both for a missing file and for an empty one, so either case falls
     * through to the temporary receive file derived from the system path.
     */
    public long getFileSizeOnStorage() {
        long fileLength = getFile().length();
        if (fileLength == 0) {
            // nothing stored yet, fall back to the temporary receive file
            final File file = new File(FileUtils.getReceiveTempFile(getSystemPath()));
            fileLength = file.length();
            // A temporary file that already matches fileSize is reported as 8192 bytes short, with
            // a floor of 0: fileSize 10000 gives 1808 and fileSize 5000 gives 0. Whenever fileSize
            // is above 0 the result is then below fileSize, so hasPayload returns false.
            if (fileLength == fileSize) {
                fileLength = Math.max(0, fileSize - 8192L);
            }
        }
        return fileLength;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    /**
     * Creates a new item that keeps the identity, dates, notes, read and downloaded state and system path
     * of this item and takes the remaining values from the provided item
     *
     * @param that item to take values from
     * @return new instance
     */
    public ContentInfoItem updateValues(ContentInfoItem that) {
        // The system path handed to createInstance is replaced two lines below by this item's own,
        // and parentId is copied across. The folder flag is not carried over, so the result always
        // reports isFolder false.
        final ContentInfoItem item = createInstance(id, fileId, fileVersion, getFileModDate(), getFileCreateDate(), that.getvPathToFile(), that.getFriendlyName(), that.getDescription(), that
                .getVersionNo(), that.getNotBefore(), that
                .getNotAfter(), that.getContentAttr(), that.getLabels(), that.getNetworkType(), that.getSourceFile(), that.getFileAttr(), that.getFileSize(), getUserNotes(), isRead(),
                isDownloaded(), that.isOnDemand(), that.getSystemPath(),
                that.getArriveTime());
        item.setParentId(parentId);
        item.setSystemPath(systemPath);
        return item;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isFolder() {
        return folder;
    }

    /**
     * Built from fileCreateDate, which setDownloadedDate overwrites, so the downloaded date and
     * the creation date are one field.
     */
    public Date getDownloadedDate() {
        return new Date(fileCreateDate);
    }

    public File getFile() {
        return new File(systemPath);
    }

    /**
     * The payload counts as present when the stored file exists and holds at least fileSize bytes,
     * or when no file exists and fileSize is 0. Example: fileSize 2048 with a 1024-byte file gives
     * false, and a missing file with fileSize 0 gives true.
     */
    public boolean hasPayload() {
        boolean result = true;
        final boolean fileExists = getFile().exists();
        if (fileExists) {
            if (getFileSizeOnStorage() < fileSize) {
                result = false;
            }
        } else {
            if (fileSize != 0) {
                result = false;
            }
        }
        return result;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDownloadedDate(Date downloadedDate) {
        // Creation and modification dates get the same milliseconds; a null argument throws
        // NullPointerException.
        this.fileCreateDate = downloadedDate.getTime();
        this.fileModDate = downloadedDate.getTime();
    }

    public boolean isNew() {
        return !read;
    }

    /**
     * True when notAfter is set and lies less than DAYS_7 milliseconds past the current CM time.
     * Already expired items qualify as well, because their difference is negative. Example: 3 days
     * left gives true and 10 days left gives false.
     */
    public boolean isExpiring() {
        final long currentTime = DateTimeUtils.getCMTime();
        return notAfter > 0 && (notAfter - currentTime) < DAYS_7;
    }

    /**
     * Passes every constructor value except arriveTime, which becomes 0. The constructor also
     * resets folder and parentId, so the copy equals the original only when the original has
     * arriveTime 0, parentId 0 and is not a folder.
     */
    public ContentInfoItem getCopy() {
        return new ContentInfoItem(id, fileId, fileVersion, fileModDate, fileCreateDate, vPathToFile, friendlyName, description, versionNo, notBefore, notAfter, contentAttr, labels, networkType,
                sourceFile, fileAttr, fileSize, userNotes, read, downloaded, onDemand, systemPath, 0);
    }

    /**
     * True only once the current CM time has passed a set notAfter; a notAfter of 0 means the
     * entry has no end.
     */
    public boolean isExpired() {
        final long currentTime = DateTimeUtils.getCMTime();
        return notAfter > 0 && (notAfter - currentTime) < 0;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    /**
     * A notBefore or notAfter of 0 or below counts as unset, both here and in the window checks of
     * ContentLibraryService.
     */
    public boolean hasNotAfter() {
        return notAfter > 0;
    }

    public boolean hasNotBefore() {
        return notBefore > 0;
    }

    /**
     * Compares every field except id, including the mutable fileSize, dates, downloaded, folder,
     * parentId and systemPath, so an item's equality and hash change when its setters run.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentInfoItem that = (ContentInfoItem) o;

        if (arriveTime != that.arriveTime) return false;
        if (contentAttr != that.contentAttr) return false;
        if (downloaded != that.downloaded) return false;
        if (fileAttr != that.fileAttr) return false;
        if (fileCreateDate != that.fileCreateDate) return false;
        if (fileId != that.fileId) return false;
        if (fileModDate != that.fileModDate) return false;
        if (fileSize != that.fileSize) return false;
        if (fileVersion != that.fileVersion) return false;
        if (folder != that.folder) return false;
        if (networkType != that.networkType) return false;
        if (notAfter != that.notAfter) return false;
        if (notBefore != that.notBefore) return false;
        if (onDemand != that.onDemand) return false;
        if (parentId != that.parentId) return false;
        if (read != that.read) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (friendlyName != null ? !friendlyName.equals(that.friendlyName) : that.friendlyName != null)
            return false;
        if (labels != null ? !labels.equals(that.labels) : that.labels != null) return false;
        if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null)
            return false;
        if (systemPath != null ? !systemPath.equals(that.systemPath) : that.systemPath != null)
            return false;
        if (userNotes != null ? !userNotes.equals(that.userNotes) : that.userNotes != null)
            return false;
        if (vPathToFile != null ? !vPathToFile.equals(that.vPathToFile) : that.vPathToFile != null)
            return false;
        if (versionNo != null ? !versionNo.equals(that.versionNo) : that.versionNo != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, each long as its high and low 32 bits
        // XORed, with 31 as the multiplier, so equal items hash equally.
        int result = (int) (parentId ^ (parentId >>> 32));
        result = 31 * result + (folder ? 1 : 0);
        result = 31 * result + fileId;
        result = 31 * result + fileVersion;
        result = 31 * result + fileAttr;
        result = 31 * result + (int) (fileModDate ^ (fileModDate >>> 32));
        result = 31 * result + (int) (fileCreateDate ^ (fileCreateDate >>> 32));
        result = 31 * result + (vPathToFile != null ? vPathToFile.hashCode() : 0);
        result = 31 * result + (friendlyName != null ? friendlyName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (versionNo != null ? versionNo.hashCode() : 0);
        result = 31 * result + (int) (notBefore ^ (notBefore >>> 32));
        result = 31 * result + (int) (notAfter ^ (notAfter >>> 32));
        result = 31 * result + contentAttr;
        result = 31 * result + (labels != null ? labels.hashCode() : 0);
        result = 31 * result + networkType;
        result = 31 * result + (sourceFile != null ? sourceFile.hashCode() : 0);
        result = 31 * result + (int) (arriveTime ^ (arriveTime >>> 32));
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (userNotes != null ? userNotes.hashCode() : 0);
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (downloaded ? 1 : 0);
        result = 31 * result + (systemPath != null ? systemPath.hashCode() : 0);
        result = 31 * result + (onDemand ? 1 : 0);
        return result;
    }
}
