package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.TimeoutActivity;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for modal activities. Instances are expected to be started through
 * {@link ModalActivityDialog}, which receives the activity result when it finishes.
 */
public abstract class ModalActivity extends TimeoutActivity {

    @Inject
    private Logger logger;

    private final Collection<Integer> activeRequestCodes = new LinkedList<Integer>();
    private boolean finishing;

    private ModalActivityDialog modalDialog;

    private int result = Activity.RESULT_OK;
    private int timeoutResultCode = 0;

    protected ModalActivity() {
    }

    protected synchronized void setDialogResult(final int code) {
        result = code;
    }

    protected synchronized void setTimeoutResultCode(final int code) {
        timeoutResultCode = code;
    }

    protected synchronized int getTimeoutResultCode() {
        return timeoutResultCode;
    }

    @Override
    protected void onTimerTick(final int secondsRemaining) {
    }

    @Override
    protected synchronized void onTimerFinished() {
        result = timeoutResultCode;
        super.onTimerFinished();
    }

    @Override
    public void startActivityForResult(@NotNull final Intent intent, final int requestCode) throws ActivityNotFoundException {
        super.startActivityForResult(intent, requestCode);
        synchronized (this) {
            if (!activeRequestCodes.contains(requestCode)) {
                activeRequestCodes.add(requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        synchronized (this) {
            activeRequestCodes.remove(requestCode);
        }
        setDialogResult(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        final Intent startIntent = getIntent();
        final boolean startedByDialogManager = startIntent.getBooleanExtra(ModalActivityDialog.MODAL_EXTRA, false);
        logger.debug("ModalActivity started by DialogManager: " + startedByDialogManager);
        Assert.state(startedByDialogManager, "Modal Activities should be started using the DialogManager");
        synchronized (this) {
            modalDialog = ModalActivityDialog.attachActivity(startIntent, this);
        }
        logger.debug("ModalActivity has modalDialog");
    }

    @Override
    public void finish() {
        if (!finishing) {
            finishing = true;
            for (final int requestCode : activeRequestCodes) {
                if (requestCode >= 0) {
                    finishActivity(requestCode);
                }
            }
        }
        if (isActiveModal()) {
            endModal();
        }
        super.finish();
    }

    protected synchronized void endModal() {
        if (modalDialog != null) {
            modalDialog.hideDialog(result);
            modalDialog = null;
        }
    }

    protected boolean doFinishOnPause() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!finishing && doFinishOnPause()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (isActiveModal()) {
            endModal();
        }
        super.onDestroy();
    }

    public synchronized boolean isActiveModal() {
        return modalDialog != null;
    }

}
