/*
 * Turns message-bus events about device connection, content list changes and file block transfers
 * into calls on an optional UI callback, and records finished downloads. receive() routes each
 * message by its destination. The "block_transfered" messages carry an action of "start", "end" or
 * "apply" plus a Bundle of counters. The total size from a "start" message is kept in a field and
 * reused by later "apply" messages. When an "apply" reports a finished file, the item is looked up
 * in storage, marked downloaded with its computed size and removed from the download manager.
 */
package net.quaritor.mobicontrol.contentmanagement;

import android.os.Bundle;

import java.util.Date;

import javax.inject.Inject;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryCallback;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

@Subscribe({
		@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
		@To(ContentManagementMessages.CONTENT_UPDATE_INFO),
		@To("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
		@To("net.quaritor.mobicontrol.block_transfered")
})
public class ContentLibraryStatusListener implements MessageListener {

    private final ContentLibraryStorage storage;

    private final Logger logger;

    private final ContentDownloadManager downloadManager;
    // Nullable. Each fire method checks it, so with no listener set only the storage and
    // download-manager updates still happen.
    private ContentLibraryCallback listener;
    // Byte total from the latest "start" message. It stays 0 until one arrives and is used as the
    // file size when an "apply" carries no block or payload counts.
    private long totalSize;

    @Inject
    public ContentLibraryStatusListener(ContentLibraryStorage storage, Logger logger, ContentDownloadManager downloadManager) {
        this.storage = storage;
        this.logger = logger;
        this.downloadManager = downloadManager;
    }

    public void setListener(@Nullable ContentLibraryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void receive(Message msg) throws MessageListenerException {
        logger.debug("[ContentLibraryStatusListener][receive] Got message %s", msg);
        // The device-ready check runs first. A CONNECTION_STATE_CHANGED whose action is CONNECTED
        // matches no branch and is ignored.
        if (msg.isSameDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            fireOnConnect();
        } else if(isDeviceNotConnected(msg)) {
            fireOnDisconnect();
            fireSyncEnd();
        } else if(msg.isSameDestination(ContentManagementMessages.CONTENT_UPDATE_INFO)) {
            logger.debug("[ContentLibraryStatusListener][receive] ListView update %s", msg);
            fireUpdateListView();
        } else if(msg.isSameDestination("net.quaritor.mobicontrol.block_transfered")) {
            Bundle extras = msg.getExtraData();
            String action = msg.getAction();
            // Any other action on this destination, including a null action, matches no branch and
            // is ignored.
            if ("start" .equals(action)) {
                Assert.notNull(extras, "Extra data cannot be null for Start action of FILE_BLOCK_TRANSFERED");
                int totalFiles = extras.getInt("TotalFiles");
                // Kept for the later "apply" messages of this transfer as well as for syncStart.
                totalSize = extras.getLong("TotalSize");
                fireSyncStart(totalFiles);
            } else if ("end" .equals(action)) {
                fireSyncEnd();
            } else if ("apply" .equals(action)) {
                Assert.notNull(extras, "Extra data in the Apply action can not be null.");
                final int fileId = extras.getInt("fileId");
                final int fileVersion = extras.getInt("fileVersion");
                // An "apply" with file id and version both 0 gets no progress callback and no
                // completion handling.
                if(!(fileId == 0 && fileVersion == 0)) {
                    final long current = extras.getLong("current_block");
                    final long total = extras.getLong("total_blocks");
                    final long payloadSize = extras.getLong("payload");
                    fireBlockReceived(fileId, fileVersion, current, total, payloadSize);
                    final boolean downloadComplete = extras.getInt("state") != 0;
                    if(downloadComplete) {
                        // Example: payload 0 and current 0 give fileSize = totalSize, and
                        // handleDownloadComplete then adds 0 blocks, so totalSize is stored.
                        // Otherwise the last block's payload is passed on.
                        final boolean sizeIsUnknown = (payloadSize == 0) & (current == 0);
                        final long fileSize = sizeIsUnknown ? totalSize : payloadSize;
                        handleDownloadComplete(fileId, fileVersion, current, fileSize);
                    }
                }
            }
        }
    }

    private boolean isDeviceNotConnected(Message msg) {
        // Any state other than CONNECTED counts as disconnected, so each such state change repeats
        // the disconnect handling.
        return msg.isSameDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED") && !msg.isSameAction(StateId.CONNECTED.name());
    }

    // Example: current 3 and payloadSize 500 give 3 * 8192 + 500 = 25076 bytes. The payloadSize
    // argument is the size already chosen in receive(), so an unknown size arrives here as
    // totalSize with current 0.
    private void handleDownloadComplete(int fileId, int fileVersion, long current, long payloadSize) {
        // Full blocks are 8 KB each, the last block carries the payload size
        long fileSize =  (8 * 1024 * current) + payloadSize;
        downloadComplete(fileId, fileVersion, fileSize);
    }

    private void downloadComplete(int fileId, int fileVersion, long fileSize) {
        final ContentInfoItem item = storage.getItem(fileId, fileVersion);
        // With no storage entry nothing is saved, and the item stays in the download manager.
        if(item == null) {
            logger.warn("[ContentLibraryStatusListener][downloadComplete] No file in DB id=%s, version=%s", fileId, fileVersion);
            return;
        }
        // A non-positive size is only logged; the item is still saved with that size.
        if (fileSize <= 0) {
            logger.warn("[ContentLibraryStatusListener][downloadComplete] Received fileSize=%d for file id=%s, version=%s", fileSize, fileId, fileVersion);
        }

        item.setFileSize(fileSize);
        item.setDownloaded(true);
        item.setDownloadedDate(new Date());
        storage.storeDownloaded(item);
        downloadManager.removeDownloadingItem(item);
    }

    private void fireBlockReceived(int fileId, int fileVersion, long current, long total, long payloadSize) {
        if (listener != null) {
            listener.blockReceived(fileId, fileVersion, current, total, payloadSize);
        }
    }

    private void fireSyncStart(int totalFiles) {
        if (listener != null) {
            listener.syncStart(totalFiles, totalSize);
        }
    }

    private void fireUpdateListView() {
        if (listener != null) {
            listener.updateListView();
        }
    }

    private void fireSyncEnd() {
        if (listener != null) {
            listener.syncEnd();
        }
    }

    private void fireOnDisconnect() {
        // The download manager is cleared even when no listener is set.
        downloadManager.clear();
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    private void fireOnConnect() {
        if (listener != null) {
            listener.onConnect();
        }
    }

}
