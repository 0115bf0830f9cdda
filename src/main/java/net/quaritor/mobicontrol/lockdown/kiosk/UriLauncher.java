package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Opens a kiosk link of one URI scheme.
 */
public abstract class UriLauncher {

    private final Context context;

    protected UriLauncher(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    /**
     * @return true when the link was handled here, false to show it in the web view
     */
    abstract boolean launch(Uri commandUrl) throws KioskException;

    protected Context getContext() {
        return context;
    }

    /**
     * The context need not be an activity, so the intent starts in a new task.
     */
    protected void launchIntent(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
