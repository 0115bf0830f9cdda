/*
 * Carries out a pending uninstall without showing any UI of its own. When the pending-action
 * framework calls executePendingAction, the fragment reads the package name from its arguments and
 * launches UninstallApplicationActivity for that package. The Context field is filled by member
 * injection in onCreate, so onCreate must run before executePendingAction.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;

public class UninstallPendingActionFragment extends InvisiblePendingActionFragment {

    @Inject
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate. Until it does, context is null and
        // executePendingAction would fail.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        final Bundle arguments = getArguments();

        // The argument key is "package", but the extra handed to the activity is "packageName".
        String packageName = arguments.getString("package");
        Intent intent = createIntent(context, packageName);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, String packageName) {
        Intent uninstallationIntent = new Intent(context, UninstallApplicationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is not
        // an Activity. CLEAR_TOP reuses an existing UninstallApplicationActivity in the task
        // rather than stacking another.
        uninstallationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        uninstallationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        uninstallationIntent.putExtra("packageName", packageName);

        return uninstallationIntent;
    }
}
