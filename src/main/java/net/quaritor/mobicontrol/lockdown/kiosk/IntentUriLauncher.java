package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

/**
 * Hands a link of any scheme that no other launcher takes (tel:, mailto:, market:, ...) to the
 * activity that views it.
 */
public class IntentUriLauncher extends UriLauncher {
    public static final String NAME = "intent";

    @Inject
    protected IntentUriLauncher(final Context context) {
        super(context);
    }

    @Override
    boolean launch(final Uri commandUrl) {
        launchIntent(new Intent(Intent.ACTION_VIEW, commandUrl));
        return true;
    }
}
