/*
 * Dialog activity asking the user to complete the generic lockdown setup; on OK and on dismissal
 * it starts lockdown through the lockdown processor, provided storage still has lockdown enabled.
 * Its fields are injected by hand in onCreate after super.onCreate.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.MessageBoxDialog;
import net.quaritor.mobicontrol.ui.PolicyDialogActivity;

public class GenericLockdownPendingActionActivity extends PolicyDialogActivity {

    /**
     * Android API level of Jelly Bean; below it the pre-Jelly Bean instructions are shown.
     */
    public static final int JELLY_BEAN = 16;
    @Inject
    private LockdownProcessor lockdownProcessor;

    @Inject
    private LockdownStorage lockdownStorage;

    @Inject
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);

        // If lockdown was turned off while the prompt was pending, the activity closes instead of
        // asking.
        if (!lockdownStorage.isLockdownEnabled()) {
            logger.error("[GenericLockdownPendingActionActivity][onCreate] closing dialog as lockdown is turned off already");
            finish();
        }
    }

    @Override
    protected void setTextMessages(MessageBoxDialog msg) {
        // The description string serves as the title; the body text depends on the platform
        // version.
        msg.setTitle(getString(R.string.str_pending_generic_lockdown_config_required_description));
        if (Build.VERSION.SDK_INT < JELLY_BEAN) {
            msg.setMessage(getString(R.string.str_pending_generic_lockdown_pre_jelly_bean_description));
        } else {
            msg.setMessage(getString(R.string.str_pending_generic_lockdown_post_jelly_bean_description));
        }
    }

    @Override
    protected void setMessageBoxHandler(MessageBoxDialog msg) {
        msg.setOnDismissListener(new LockdownOnDismissListener());
    }

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            // The enabled flag is checked again because lockdown may have been turned off while
            // the dialog was open; a LockDownException is only logged.
            if (lockdownStorage.isLockdownEnabled()) {
                lockdownProcessor.startLockdown();
            }
        } catch (LockDownException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    private class LockdownOnDismissListener extends InternalOnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissal counts as confirmation: the start runs before the base listener's own
            // dismiss handling.
            onMessageBoxOkPressed();
            super.onDismiss(dialog);
        }
    }
}
