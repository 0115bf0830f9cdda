package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.NoDefaultActivityException;

/**
 * Starts the application whose package is the host of a "launch://package" link.
 */
public class ApplicationUriLauncher extends UriLauncher {
    public static final String NAME = "launch";

    @Inject
    protected ApplicationUriLauncher(final Context context) {
        super(context);
    }

    @Override
    boolean launch(final Uri commandUrl) throws NoDefaultActivityException {
        final String packageName = commandUrl.getHost();
        final Intent intent = packageName == null ? null : getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new NoDefaultActivityException(packageName);
        }
        launchIntent(intent);
        return true;
    }
}
