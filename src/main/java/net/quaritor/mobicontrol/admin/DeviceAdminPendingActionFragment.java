/*
 * Handles a tap on the device admin pending action by opening ActivateAdminActivity, without
 * showing any UI of its own.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;

/**
 * Fragment that will be displayed when user clicks on pending action for device admin.
 */
public class DeviceAdminPendingActionFragment extends InvisiblePendingActionFragment {

    /**
     * Filled by injectMembers in onCreate rather than by the framework, so it is null until
     * onCreate has run.
     */
    @Inject
    private Context context;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        final Intent intent = new Intent(context, ActivateAdminActivity.class);
        // NEW_TASK allows the start from a non-Activity context. CLEAR_TOP reuses an existing
        // instance in the task and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action is the app's package name with ".DEVICE_ADMIN" appended.
        intent.setAction(context.getPackageName() + ".DEVICE_ADMIN");
        context.startActivity(intent);
    }

}
