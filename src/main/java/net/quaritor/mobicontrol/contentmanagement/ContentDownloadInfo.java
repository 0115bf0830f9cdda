/*
 * Tracks the progress of one content download. Id, name and the user-initiated flag are fixed from
 * the ContentInfoItem at creation, while total size, downloaded bytes and state can change as the
 * download proceeds. ContentDownloadManager creates these in the Queued state.
 */
package net.quaritor.mobicontrol.contentmanagement;

@SuppressWarnings({ "NullableProblems", "AccessToStaticFieldLockedOnInstance" })
public class ContentDownloadInfo

{
    private final long id;

    // Seeded from the item's file size; setTotalSize can replace it later.
    private long totalSize;

    private final String name;

    // Starts at 0 and changes only through setDownloadedSize; nothing here keeps it at or below
    // totalSize.
    private long downloadedSize;

    private ContentDownloadState downloadState;

    private final boolean userInitiated;

    // size of a download block between download info updates
    private static final long BLOCK_DOWNLOAD_SIZE = 8192;

    public ContentDownloadInfo(final ContentInfoItem item, final ContentDownloadState downloadState, final boolean wasUserInitiated) {
        this.userInitiated = wasUserInitiated;
        this.id = item.getId();
        this.totalSize = item.getFileSize();
        this.name = item.getFriendlyName();
        this.downloadState = downloadState;
    }

    public long getId() {
        return id;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(final long totalSize) {
        this.totalSize = totalSize;
    }

    public String getName() {
        return name;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(final long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public ContentDownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(final ContentDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    // Exposes the 8192-byte step between download info updates as one static value shared by all
    // downloads.
    public static long getBlockSize() {
        return BLOCK_DOWNLOAD_SIZE;
    }
}
