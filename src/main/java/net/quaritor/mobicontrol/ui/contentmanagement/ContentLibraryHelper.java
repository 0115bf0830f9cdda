/*
 * Carries out the two file actions the content library UI offers: opening a local file and
 * starting its download. Opening hands the item to a ContentFileHandler, then marks it read and
 * announces the unread-count change. Downloading is tried only while the connection state machine
 * reports CONNECTED. Each failure ends in a toast rather than an exception, and startDownload
 * tells its caller through its boolean result whether a download began.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.ActivityNotFoundException;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentFileHandler;
import net.quaritor.mobicontrol.contentmanagement.ContentInfoItem;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.toast.ToastMessage;
import net.quaritor.mobicontrol.toast.ToastService;

public class ContentLibraryHelper {
    /**
     * A handler is fetched from the provider on every call instead of being held as a field.
     */
    private final Provider<ContentFileHandler> contentFileHandlerProvider;
    private final MessageBus messageBus;
    private final Logger logger;
    private final ContentLibraryStorage storage;
    private final ToastService toastService;
    private final StateMachineApi stateMachine;

    @Inject
    public ContentLibraryHelper(
            final Provider<ContentFileHandler> contentFileHandlerProvider,
            final MessageBus messageBus,
            final ContentLibraryStorage storage,
            final ToastService toastService,
            final Logger logger,
            final StateMachineApi stateMachine) {
        this.contentFileHandlerProvider = contentFileHandlerProvider;
        this.messageBus = messageBus;
        this.storage = storage;
        this.toastService = toastService;
        this.logger = logger;
        this.stateMachine = stateMachine;
    }

    /**
     * The item is marked read and the unread-count message is sent only if opening did not throw.
     * Both failure paths show the same "no association" toast, but only the
     * ActivityNotFoundException log includes the file name.
     */
    public void openFile(final ContentInfoItem item) {
        final ContentFileHandler contentFileHandler = contentFileHandlerProvider.get();
        try {
            contentFileHandler.openFile(item);
            storage.updateRead(item.getId(), true);
            // update unread number
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
        } catch (ActivityNotFoundException e) {
            toastService.showToast(ToastMessage.fromResource(R.string.cm_extension_has_no_association, 1));
            logger.error("ActivityNotFoundException. fileName:" + item.getFile().getName(), e);
        } catch (IOException e) {
            toastService.showToast(ToastMessage.fromResource(R.string.cm_extension_has_no_association, 1));
            logger.error("IOException", e);
        }
    }

    /**
     * Returns true only when connected and initiateDownload accepted the item. Its false result is
     * reported to the user as lack of space.
     */
    public boolean startDownload(final ContentInfoItem item) {
        boolean started = false;
        final ContentFileHandler fileHandler = contentFileHandlerProvider.get();
        if (stateMachine.getCurrentState() == StateId.CONNECTED) {
            try {
                if (!fileHandler.initiateDownload(item, true)) {
                    toastService.showToast(ToastMessage.fromResource(R.string.error_not_enough_space, 1));
                } else {
                    started = true;
                }
            } catch (final FileNotFoundException e) {
                toastService.showToast(ToastMessage.fromResource(R.string.cm_failed_to_download_file_deleted, 1));
            } catch (final IOException e) {
                toastService.showToast(ToastMessage.fromResource(R.string.cm_failed_to_download, 1));
                logger.error("[ContentManagementFragment][startDownload] Failed", e);
            }
        } else {
            // Nothing is tried while disconnected; the user sees a no-connection toast and the
            // result stays false.
            toastService.showToast(ToastMessage.fromResource(R.string.cm_error_no_connection, 1));
        }
        return started;
    }

}
