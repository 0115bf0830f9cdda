package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.dialog.ModalDialog;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Util class for showing modal activities and getting result from them.
 * Should be used together with {@link ModalActivity} class.
 */
public class ModalActivityDialog extends ModalDialog {

    protected static final String LOGIN_PASSWORD_BOX_ACTION = ".DISPLAY_LOGIN_PASSWORD_BOX";

    private static final String INSTANCE_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.INSTANCE";
    public static final String MODAL_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";

    public static final int RESULT_DEFAULT = 0;

    private static final List<ModalActivityDialog> INSTANCES =
            new ArrayList<ModalActivityDialog>();

    private final Context context;
    private final boolean wantsResult;
    private final int requestCode;
    private final Intent intent;
    @Nullable
    private ModalActivity modalActivity;
    private final Object resultSignal;
    private int result;
    private boolean resultSent;

    public ModalActivityDialog(@NotNull final DialogManager dialogManager,
            @NotNull final Context context,
            @NotNull final Intent intent) {
        super(dialogManager);

        this.context = context;
        this.intent = intent;

        wantsResult = false;
        requestCode = 0;

        modalActivity = null;

        result = RESULT_DEFAULT;
        resultSent = false;
        resultSignal = new Object();
    }

    public ModalActivityDialog(@NotNull final DialogManager dialogManager,
            @NotNull final Activity activity,
            @NotNull final Intent intent,
            final int requestCode) {
        super(dialogManager);

        this.context = activity;
        this.intent = intent;
        wantsResult = true;
        this.requestCode = requestCode;

        modalActivity = null;

        result = RESULT_DEFAULT;
        resultSent = false;
        resultSignal = new Object();
    }

    private static synchronized int addInstance(final ModalActivityDialog instance) {
        int emptySlot = -1;
        int i = 0;
        for (i = 0; i < INSTANCES.size(); i++) {
            final ModalActivityDialog inst = INSTANCES.get(i);
            if (inst == instance) {
                return i;
            }

            if (emptySlot < 0 && inst == null) {
                emptySlot = i;
            }
        }
        if (emptySlot < 0) {
            INSTANCES.add(instance);
            i = INSTANCES.size() - 1;
        } else {
            INSTANCES.set(emptySlot, instance);
            i = emptySlot;
        }
        return i;
    }

    static synchronized ModalActivityDialog attachActivity(final Intent intent, final ModalActivity modalActivity) {
        final int index = intent.getIntExtra(INSTANCE_EXTRA, -1);
        ModalActivityDialog dlg = null;
        if (index >= 0 && index < INSTANCES.size()) {
            dlg = INSTANCES.get(index);
            if (dlg != null) {
                dlg.setModalActivity(modalActivity);
            }
        }
        return dlg;
    }

    static synchronized void removeInstance(final int index) {
        if (index >= 0 && index < INSTANCES.size()) {
            INSTANCES.set(index, null);
        }
    }

    static synchronized void removeInstance(final ModalActivityDialog instance) {
        final int index = INSTANCES.indexOf(instance);
        removeInstance(index);
    }

    void setModalActivity(@Nullable final ModalActivity modalActivity) {
        this.modalActivity = modalActivity;
    }

    @Override
    protected void showDialogImpl() {
        synchronized (resultSignal) {
            result = 0;
            resultSent = false;
        }

        final int index = addInstance(this);
        intent.putExtra(INSTANCE_EXTRA, index);
        intent.putExtra(MODAL_EXTRA, true);

        if (wantsResult) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void hideDialog() {
        hideDialog(RESULT_DEFAULT);
    }

    protected void hideDialog(final int value) {
        super.hideDialog();
        setModalActivity(null);
        removeInstance(this);
        synchronized (resultSignal) {
            result = value;
            resultSent = true;
            resultSignal.notifyAll();
        }
    }

    public int waitResult(final long timeout) throws InterruptedException {
        Assert.isTrue(timeout > 0L, "timeout must be greater than 0");

        final long deadlineTime = System.currentTimeMillis() + timeout;
        long timeLeft = timeout;
        synchronized (resultSignal) {
            while (!resultSent && timeLeft > 0L) {
                resultSignal.wait(timeLeft);
                if (!resultSent) {
                    timeLeft = deadlineTime - System.currentTimeMillis();
                }
            }
            if (!resultSent) {
                throw new InterruptedException("Timeout waiting for dialog result");
            }

            return result;
        }
    }
}
