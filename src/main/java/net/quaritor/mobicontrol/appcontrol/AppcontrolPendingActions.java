package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.os.Bundle;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Static helpers for pending actions that ask for an application to be uninstalled. Not
 * instantiable.
 */
final class AppcontrolPendingActions {

    private AppcontrolPendingActions() {
    }

    /**
     * Create instance of uninstall pending action.
     *
     * @param context application context.
     * @param packageName name of the package to be uninstalled.
     * @return pending action instance.
     */
    static PendingAction createUninstallAction(final Context context, final String packageName) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");

        final Bundle messageData = new Bundle();
        // The handler of this action reads the package under the "package" key, so the key must
        // stay in step with it.
        messageData.putString("package", packageName);

        final PendingAction pendingAction = new PendingAction(
                PendingActionType.APPLICATION_UNINSTALL,
                context.getString(R.string.str_pending_application_uninstallation_required),
                context.getString(R.string.str_pending_application_uninstallation_required_description),
                messageData);
        // The ID comes from the package name, so a second action for the same package gets the
        // same ID.
        pendingAction.setId(createId(packageName));

        return pendingAction;
    }

    /**
     * Create ID for pending action that wraps uninstallation of an application.
     *
     * @param packageName name of package to be uninstalled.
     * @return ID of the pending action.
     */
    static String createId(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        return "uninstall." + packageName;
    }

}
