/*
 * Queues modal dialogs so that only one is shown at a time. showDialog adds a dialog to the
 * blocked queue, and notifyOnDialogClose clears the active slot. Both then call
 * showNextDialogIfPossible, which promotes the queue head to active under the lock and posts its
 * showDialogImpl to the handler. A closing dialog must be the active one.
 */
package net.quaritor.mobicontrol.dialog;

import android.os.Handler;

import com.google.inject.Singleton;

import java.util.LinkedList;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Singleton
public class DialogManager {
    private ModalDialog activeDialog;
    private final Handler handler;
    private final LinkedList<ModalDialog> blockedDialogs;

    @Inject
    public DialogManager(Handler handler) {
        this.handler = handler;
        blockedDialogs = new LinkedList<>();
    }

    /**
     * Picking the head and marking it active happen in the same lock, so two concurrent callers
     * cannot both promote a dialog. The show itself runs outside the lock, on the handler's
     * thread.
     */
    private void showNextDialogIfPossible() {
        ModalDialog dialogToShow = null;

        synchronized (this) {
            if (activeDialog == null && !blockedDialogs.isEmpty()) {
                dialogToShow = blockedDialogs.removeFirst();
                activeDialog = dialogToShow;
            }
        }

        if (dialogToShow != null) {
            final ModalDialog dialog = dialogToShow;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.showDialogImpl();
                }
            });
        }
    }

    void notifyOnDialogClose(ModalDialog modalDialog) {
        synchronized (this) {
            // Only the currently active dialog may report closing; any other instance fails this
            // state assertion before the slot is cleared.
            Assert.state(activeDialog == modalDialog, "Closing wrong modal dialog!");
            activeDialog = null;
        }

        showNextDialogIfPossible();
    }

    void showDialog(@NotNull ModalDialog dialog, boolean showNext) {
        synchronized (this) {
            if (showNext) {
                // showNext puts the dialog ahead of every queued dialog, but it never replaces the
                // one already active; it still waits for that dialog to close.
                blockedDialogs.addFirst(dialog);
            } else {
                blockedDialogs.addLast(dialog);
            }
        }

        showNextDialogIfPossible();
    }

    public synchronized boolean isBlockedDialog(@NotNull ModalDialog dialog) {
        return blockedDialogs.contains(dialog);
    }

    public synchronized boolean isActiveDialog(@NotNull ModalDialog dialog) {
        return (dialog == activeDialog);
    }

    public synchronized boolean isDialogActive() {
        return activeDialog != null;
    }
}
