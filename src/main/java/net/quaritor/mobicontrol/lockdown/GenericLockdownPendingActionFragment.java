/*
 * Fragment form of the generic lockdown prompt, shown through the pending-action dialog base. It
 * does not show when lockdown is already disabled, OK just dismisses, and every dismissal starts
 * lockdown if storage still has it enabled. Fields are injected by hand in onCreate.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.fragments.PendingActionPolicyDialogFragment;

public class GenericLockdownPendingActionFragment extends PendingActionPolicyDialogFragment {

    private static final int JELLY_BEAN = 16;

    @Inject
    private LockdownProcessor lockdownProcessor;

    @Inject
    private LockdownStorage lockdownStorage;

    @Inject
    private Logger logger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public void activate(final FragmentManager fragmentManager, final Bundle extraData) {
        // When lockdown is off the base activate is skipped, so no dialog appears and only an
        // error is logged.
        if (lockdownStorage.isLockdownEnabled()) {
            super.activate(fragmentManager, extraData);
        } else {
            logger.error("[GenericLockdownPendingActionActivity][onCreate] closing dialog as lockdown is turned off already");
        }
    }

    @Override
    protected String getMessage() {
        // Below API level 16 the pre-Jelly Bean text is returned, otherwise the post-Jelly Bean
        // text.
        return (Build.VERSION.SDK_INT < JELLY_BEAN) ? getString(R.string.str_pending_generic_lockdown_pre_jelly_bean_description)
                : getString(R.string.str_pending_generic_lockdown_post_jelly_bean_description);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.str_pending_generic_lockdown_config_required_description);
    }

    @Override
    protected void onMessageBoxOkPressed() {
        // Dismissing is enough because onDismiss performs the start.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base dismissal runs first; the enabled flag is rechecked since lockdown may have been
        // turned off meanwhile, and a LockDownException is only logged.
        super.onDismiss(dialog);
        try {
            if (lockdownStorage.isLockdownEnabled()) {
                lockdownProcessor.startLockdown();
            }
        } catch (LockDownException e) {
            logger.debug(e.getMessage(), e);
        }
    }
}
