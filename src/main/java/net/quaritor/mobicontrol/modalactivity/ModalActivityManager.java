package net.quaritor.mobicontrol.modalactivity;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Starts {@link ModalActivity} screens through the dialog manager, so only one is shown at a time.
 */
public class ModalActivityManager {

    private final DialogManager dialogManager;

    @Inject
    public ModalActivityManager(@NotNull final DialogManager dialogManager) {
        Assert.notNull(dialogManager, "dialogManager parameter can't be null.");
        this.dialogManager = dialogManager;
    }

    public ModalActivityDialog startModalActivity(@NotNull final Context context, @NotNull final Intent intent) {
        return startModalActivity(context, intent, false);
    }

    /**
     * @param showNext true shows this activity before the modal screens already waiting.
     */
    public ModalActivityDialog startModalActivity(@NotNull final Context context, @NotNull final Intent intent, final boolean showNext) {
        final ModalActivityDialog dialog = new ModalActivityDialog(dialogManager, context, intent);
        dialog.showDialog(showNext);
        return dialog;
    }
}
