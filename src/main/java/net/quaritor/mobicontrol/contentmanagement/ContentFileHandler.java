/*
 * Opens stored content in an external viewer, and starts downloads by queuing them in
 * ContentDownloadManager and sending a request message over the outgoing connection. To open a
 * file, it copies the stored file into the shared app data folder, grants it permissions, adds the
 * source file's extension and fires a view intent with the matching MIME type. To start a
 * download, it first checks that free internal storage exceeds the combined size of the items. If
 * it does not, the queued entries are removed again and nothing is sent.
 */
package net.quaritor.mobicontrol.contentmanagement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.CommContentInfoMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.FileRight;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.F2;

import org.jetbrains.annotations.NotNull;

/**
 * Manage content library access
 */
@SuppressWarnings("NullableProblems")
public class ContentFileHandler {

    private final Context context;

    private final ContentLibraryStorage storage;

    private final ContentDownloadManager downloadManager;

    private final OutgoingConnection connection;

    private final FileSystem fileSystem;

    private final Environment environment;
    
    private final MemoryInfo memoryInfo;
    
    @Inject
    public ContentFileHandler(final Context context,
                              final ContentLibraryStorage storage,
                              final ContentDownloadManager downloadManager,
                              final OutgoingConnection connection,
                              final FileSystem fileSystem,
                              final Environment environment,
                              final MemoryInfo memoryInfo) {
        this.context = context;
        this.storage = storage;
        this.downloadManager = downloadManager;
        this.connection = connection;
        this.fileSystem = fileSystem;
        this.environment = environment;
        this.memoryInfo = memoryInfo;
    }

    public void openFile(@NotNull final ContentInfoItem contentItem) throws IOException {
        // For a zero-size item, storage is asked to create its file before the copy below reads
        // it.
        if (contentItem.getFileSize() == 0) {
            storage.createNewFile(contentItem);
        }

        // The viewer gets a copy in the shared folder, with FileRight.RWU_RWG_RWO granted, and the
        // library's own file is left in place.
        File destinationFile = new File(environment.getAppDataSharedFolder(), contentItem.getFile().getName());
        IOUtils.copyFile(contentItem.getFile(), destinationFile);
        fileSystem.grantPermissions(destinationFile, FileRight.RWU_RWG_RWO);

        // The extension comes from the source file, because the stored file's name is copied as
        // is.
        final String extension = FileUtils.getFileExtension(contentItem.getSourceFile());

        final File dst = new File(destinationFile.getAbsolutePath() + "." + extension);
        // If the rename fails, the copy keeps its bare name and is opened that way, while the MIME
        // lookup still uses the extension.
        if (destinationFile.renameTo(dst)) {
            destinationFile = dst;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        final Uri uri = Uri.fromFile(destinationFile);

        String newMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        // Android's map returns null for an unknown extension; only flv gets a hand-set type, and
        // any other unknown extension leaves the type null.
        if (TextUtils.isEmpty(newMimeType) && "flv".equalsIgnoreCase(extension)) {
            newMimeType = "video/x-flv";
        }
        intent.setDataAndType(uri, newMimeType);
        // The context is the application's, which starts an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // deleteOnExit removes the copy only when the VM exits, so the copy stays in place while
        // the viewer uses it.
        destinationFile.deleteOnExit();
    }

    public boolean initiateDownload(@NotNull final ContentInfoItem contentItem, final boolean wasUserInitiated) throws IOException {
        // A download starts only when there is no entry for this file version, or its entry is
        // NotDownloaded; otherwise false is returned and nothing is queued or sent.
        final Optional<ContentDownloadInfo> contentDownloadInfo = downloadManager.getDownloadingItem(contentItem.getFileId(), contentItem.getFileVersion());
        return
                (!contentDownloadInfo.isPresent() || contentDownloadInfo.get().getDownloadState() == ContentDownloadState.NotDownloaded) &&
                        initiateMultipleDownload(Arrays.asList(contentItem), wasUserInitiated);
    }
    
    private boolean hasEnoughSpace(final List<ContentInfoItem> items){
    	// Sums the file sizes starting from 0L; for example, items of 100 and 250 bytes request
    	// 350.
    	final long requested = Iter.of(items).reduce(0L, new F2<Long, Long, ContentInfoItem>(){
			@Override
			public Long f(final Long requestedSpace, final ContentInfoItem item) {
				return requestedSpace + item.getFileSize();
			}
    	});
    	
    	final long available = memoryInfo.getInternalStorageFree();
    	// The test is strictly greater: with exactly 350 bytes free, the check fails.
    	return available > requested;
    }

    public boolean initiateMultipleDownload(final List<ContentInfoItem> items, final boolean wasUserInitiated) throws IOException {
        final List<ContentInfoItem> reportList = new ArrayList<>(items.size());
        // Items are queued before the space check, so other threads can briefly see them as Queued
        // even when the check then removes them.
        for (final ContentInfoItem item : items) {
            downloadManager.addDownloadingItem(item, wasUserInitiated);
            final ContentInfoItem reportItem = item.getCopy();
            reportList.add(reportItem);
        }
        
        if(!hasEnoughSpace(items)){
        	// Removal is by file id and version, so an entry that this call overwrote for the same
        	// version is gone as well.
        	for (final ContentInfoItem itemToRemove : items) {
                downloadManager.removeDownloadingItem(itemToRemove);
            }
        	return false;
        }
        
        // The message comes from the application injector, is filled with the copies and marked as
        // a request; true is returned once sendMessage completes without throwing.
        final CommContentInfoMsg msg = BaseApplication.getInjector().getInstance(CommContentInfoMsg.class);
        msg.setList(reportList);
        msg.setRequest();
        connection.sendMessage(msg);
        return true;
    }


}
