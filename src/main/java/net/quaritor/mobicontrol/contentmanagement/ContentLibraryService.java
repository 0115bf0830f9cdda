/*
 * Coordinates the content library storage, download queue, clock and message bus: it loads
 * entries, marks them read and decides whether an entry's file may be deleted. Deletability rests
 * on a day-granular check of each version's notBefore and notAfter window against TimeService's
 * current time. The check looks for the active version and any future versions among all versions
 * that share a fileId. deleteItemFile removes the file, drops any queued download and rolls back
 * the stored downloaded state, in that order.
 */
package net.quaritor.mobicontrol.contentmanagement;

import com.google.common.base.Optional;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class ContentLibraryService {

    private final ContentLibraryStorage storage;
    private final ContentDownloadManager downloadManager;
    private final TimeService timeService;
    private final MessageBus messageBus;

    @Inject
    public ContentLibraryService(@NotNull ContentLibraryStorage contentLibraryStorage,
                                 @NotNull ContentDownloadManager contentDownloadManager,
                                 @NotNull TimeService timeService,
                                 @NotNull MessageBus messageBus) {
        this.storage = contentLibraryStorage;
        this.downloadManager = contentDownloadManager;
        this.timeService = timeService;
        this.messageBus = messageBus;
    }

    /**
     * Always writes read as true for the item's id and broadcasts the unread-count message,
     * whether or not the item was already read.
     */
    public void updateItemReadStatus(@NotNull ContentInfoItem contentInfoItem) {
        storage.updateRead(contentInfoItem.getId(), true);
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }

    @Nullable
    public ContentInfoItem loadItemById(long id) {
        return storage.getItem(id);
    }

    @Nullable
    public ContentInfoItem loadItemByFileIdAndFileVersion(int fileId, int fileVersion) {
        return storage.getItem(fileId, fileVersion);
    }

    public boolean isItemQueuedForDownloading(@NotNull ContentInfoItem contentInfoItem) {
        return downloadManager.getDownloadingItem(contentInfoItem.getFileId(), contentInfoItem.getFileVersion()).isPresent();
    }

    /**
     * On-demand items can always be deleted; any other item only when it is neither the active
     * version nor a future version of its file.
     */
    public boolean isItemDeletable(@NotNull ContentInfoItem contentInfoItem) {
        return contentInfoItem.isOnDemand() || !isItemLatestOrInTheFuture(contentInfoItem);
    }

    public void deleteItemFile(@NotNull ContentInfoItem contentInfoItem) {
        storage.deleteItemFile(contentInfoItem);
        downloadManager.removeDownloadingItem(contentInfoItem);
        storage.rollbackDownloadedDocument(contentInfoItem);
    }

    /**
     * Example with today the 10th: a version valid from the 8th to the 20th is active, one
     * starting on the 12th is future, and one ending on the 10th is neither, because notAfter must
     * fall on a later day.
     */
    private boolean isItemLatestOrInTheFuture(final ContentInfoItem contentInfoItem) {
        final List<ContentInfoItem> allVersions = storage.getAllVersions(contentInfoItem.getFileId());
        Boolean found = false;
        // Only the first active version, in the order storage.getAllVersions returns them, is
        // matched; a second active version of the same file is judged by the future check alone.
        final Optional<ContentInfoItem> latestVersion = getLatestVersion(allVersions);
        if (latestVersion.isPresent()) {
            found = latestVersion.get().getFileId() == contentInfoItem.getFileId()
                    && latestVersion.get().getFileVersion() == contentInfoItem.getFileVersion();
        }
        if (!found) {
            final Iter<ContentInfoItem> futureVersions = getAllFutureVersions(allVersions);
            found = futureVersions.any(new Predicate<ContentInfoItem>() {

                @Override
                public Boolean f(ContentInfoItem currentItem) {
                    return contentInfoItem.getFileId() == currentItem.getFileId() &&
                            contentInfoItem.getFileVersion() == currentItem.getFileVersion();
                }
            });
        }
        return found;
    }

    /**
     * A version counts as future when notBefore is unset or on a later day, and notAfter is unset
     * or on a later day. A version with neither date set therefore counts as future as well as
     * active.
     */
    private Iter<ContentInfoItem> getAllFutureVersions(List<ContentInfoItem> allVersions) {
        return Iter.of(allVersions).filter(new Predicate<ContentInfoItem>() {
            @Override
            public Boolean f(ContentInfoItem contentInfoItem) {
                final boolean hasNotAfter = contentInfoItem.hasNotAfter();
                final boolean hasNotBefore = contentInfoItem.hasNotBefore();
                // DateTime uses the default time zone and toDateMidnight cuts each value to that
                // day's start, so times within the same day compare equal.
                final DateMidnight useNotAfterDate = new DateTime(contentInfoItem.getNotAfter()).toDateMidnight();
                final DateMidnight useNotBeforeDate = new DateTime(contentInfoItem.getNotBefore()).toDateMidnight();
                final DateMidnight currentDate = new DateTime(timeService.getCurrentTime()).toDateMidnight();
                return (!hasNotAfter || useNotAfterDate.isAfter(currentDate)) &&
                        (!hasNotBefore || useNotBeforeDate.isAfter(currentDate));
            }
        });
    }

    @NotNull
    private Optional<ContentInfoItem> getLatestVersion(List<ContentInfoItem> allVersions) {
        return Iter.of(allVersions).findFirst(new Predicate<ContentInfoItem>() {
            @Override
            public Boolean f(ContentInfoItem contentInfoItem) {
                final boolean hasNotAfter = contentInfoItem.hasNotAfter();
                final boolean hasNotBefore = contentInfoItem.hasNotBefore();
                final DateMidnight useNotAfterDate = new DateTime(contentInfoItem.getNotAfter()).toDateMidnight();
                final DateMidnight useNotBeforeDate = new DateTime(contentInfoItem.getNotBefore()).toDateMidnight();
                final DateMidnight currentDate = new DateTime(timeService.getCurrentTime()).toDateMidnight();
                // Unlike the future filter, a notBefore that falls on today's date counts as
                // started, through isEqual.
                return (!hasNotAfter || useNotAfterDate.isAfter(currentDate)) &&
                        (!hasNotBefore || useNotBeforeDate.isBefore(currentDate) || useNotBeforeDate.isEqual(currentDate));
            }
        });
    }
}
