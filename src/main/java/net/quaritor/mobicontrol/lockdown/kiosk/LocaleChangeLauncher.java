package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.locale.LocaleManager;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Launcher of Locale change LockdownIntent. <p/>
 */
public class LocaleChangeLauncher extends UriLauncher {

    public static final String NAME = "setlocale";
    private final LocaleManager localeManager;
    private final Logger logger;

    @Inject
    protected LocaleChangeLauncher(final Context context, final LocaleManager localeManager, final Logger logger) {
        super(context);
        this.localeManager = localeManager;
        this.logger = logger;
    }

    @Override
    boolean launch(final Uri commandUrl) throws KioskException {
        // Any exception from setLocale is logged and becomes false, so KioskLaunchers never sees
        // it. The callers then treat the URL as not handled.
        boolean success = true;

        // getHost returns null for a URI without an authority part, and that null is passed on to
        // setLocale unchanged.
        final String host = commandUrl.getHost();
        try {
            logger.debug("[LocaleChangeLauncher][launch] Changing locale to %s", host);
            localeManager.setLocale(host);
        } catch (Exception e) {
            logger.error(String.format("[LocaleChangeLauncher][launch]Error changing locale to '%s'", host), e);
            success = false;
        }

        return success;
    }
}
