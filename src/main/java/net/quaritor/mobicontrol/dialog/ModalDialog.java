package net.quaritor.mobicontrol.dialog;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog that the {@link DialogManager} shows one at a time: it waits in the manager's queue until
 * no other dialog is active, is then shown, and frees the manager when it is hidden.
 */
public abstract class ModalDialog {

    private final DialogManager dialogManager;

    protected ModalDialog(@NotNull final DialogManager dialogManager) {
        Assert.notNull(dialogManager, "dialogManager parameter can't be null.");
        this.dialogManager = dialogManager;
    }

    public void showDialog() {
        showDialog(false);
    }

    /**
     * @param showNext true puts this dialog ahead of the dialogs already waiting.
     */
    public void showDialog(final boolean showNext) {
        dialogManager.showDialog(this, showNext);
    }

    public boolean isWaiting() {
        return dialogManager.isBlockedDialog(this);
    }

    public boolean isActive() {
        return dialogManager.isActiveDialog(this);
    }

    /**
     * Shows the dialog itself; called on the manager's handler thread.
     */
    protected abstract void showDialogImpl();

    protected void hideDialog() {
        dialogManager.notifyOnDialogClose(this);
    }
}
