/*
 * Keeps a registry of content downloads keyed by "fileId.fileVersion", so each file version has at
 * most one entry. Every method is synchronized on the instance, and the singleton marking gives
 * callers one shared registry. ContentFileHandler adds entries as Queued before it sends a
 * request, and removes them when space runs short.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

@Singleton
public class ContentDownloadManager {

    private final Map<String, ContentDownloadInfo> downloading = new HashMap<>();

    /**
     * For example, file 12 version 3 gives "12.3"; the dot keeps file 1 version 23 ("1.23") apart
     * from it.
     */
    private static String createKey(final int fileId, final int fileVersion) {
        return String.valueOf(fileId) + "." + String.valueOf(fileVersion);
    }

    public synchronized void addDownloadingItem(final ContentInfoItem item, final boolean wasUserInitiated) {
        final String fileKey = createKey(item.getFileId(), item.getFileVersion());
        // A new entry always starts Queued and replaces any earlier entry for the same file
        // version, including that entry's state.
        downloading.put(fileKey, new ContentDownloadInfo(item, ContentDownloadState.Queued, wasUserInitiated));
    }

    public synchronized Optional<ContentDownloadInfo> getDownloadingItem(final int fileId, final int fileVersion) {
        final String fileKey = createKey(fileId, fileVersion);
        // Absent when no entry exists for that file version.
        return Optional.fromNullable(downloading.get(fileKey));
    }

    public synchronized void removeDownloadingItem(final ContentInfoItem item) {
        final int fileId = item.getFileId();
        final int fileVersion = item.getFileVersion();
        final String fileKey = createKey(fileId, fileVersion);
        downloading.remove(fileKey);
    }

    /**
     * Counts only the entries still Queued, by filtering the values and taking the size of the
     * resulting list.
     */
    public synchronized int getNumberOfQueued() {
        return Iter.of(downloading.values())
                .filter(new Predicate<ContentDownloadInfo>() {
                    @Override
                    public Boolean f(final ContentDownloadInfo contentDownloadInfo) {
                        return contentDownloadInfo.getDownloadState() == ContentDownloadState.Queued;
                    }
                })
                .toList().size();

    }

    public synchronized void clear() {
        downloading.clear();
    }
}
