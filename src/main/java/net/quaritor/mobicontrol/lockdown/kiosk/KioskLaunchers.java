/*
 * Routes a URL to a UriLauncher chosen by its scheme, and reports whether it was handled outside
 * the WebView. findLauncher takes the map entry for the lower-cased scheme. Any other scheme
 * except http and https falls back to the "intent" entry, while those two, or a URL without a
 * scheme, get no launcher, which leaves loading to the WebView. onNavigation reports a
 * NoDefaultActivityException on the bus and wraps any other launcher failure in KioskException.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.lockdown.exceptions.NoDefaultActivityException;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;

/**
 * Dispatcher of URLs to URI launchers. <p/>
 */
public class KioskLaunchers implements NavigationListener {
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private final Map<String, UriLauncher> uriLauncherHashMap;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public KioskLaunchers(final Context context, final Map<String, UriLauncher> uriLauncherHashMap, final MessageBus messageBus) {
        this.context = context;
        this.uriLauncherHashMap = uriLauncherHashMap;
        this.messageBus = messageBus;
    }

    @Override
    public boolean onNavigation(final String url) throws KioskException {
        // Stays false when no launcher applies or the launcher throws NoDefaultActivityException.
        boolean launched = false;

        final Uri commandUrl = Uri.parse(url);

        Optional<UriLauncher> uriLauncher = findLauncher(commandUrl);

        if (uriLauncher.isPresent()) {
            try {
                launched = uriLauncher.get().launch(commandUrl);
            } catch (final NoDefaultActivityException nda) {
                sendReportToDeploymentServerInternal(nda);
            } catch (final Exception e) {
                // Every other failure, including runtime exceptions, reaches the caller as a
                // KioskException.
                throw new KioskException(e);
            }
        }

        return launched;
    }

    private Optional<UriLauncher> findLauncher(final Uri url) {
        Optional<UriLauncher> result = Optional.absent();

        String scheme = url.getScheme();
        if (scheme != null) {
            // " HTTP" becomes "http"; Locale.ENGLISH keeps the lower-casing independent of the
            // device locale.
            scheme = scheme.trim().toLowerCase(Locale.ENGLISH);
            if (uriLauncherHashMap.containsKey(scheme)) {
                result = Optional.of(uriLauncherHashMap.get(scheme));
            } else if (!isSchemeForWebView(scheme)) {
                // A scheme such as "mailto" with no entry of its own uses the "intent" launcher;
                // the map must hold that key, since Optional.of rejects null.
                result = Optional.of(uriLauncherHashMap.get("intent"));
            }
        }

        return result;
    }

    private static boolean isSchemeForWebView(final String scheme) {
        return HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme);
    }

    private void sendReportToDeploymentServerInternal(final NoDefaultActivityException nda) {
        try {
            // Builds the error text from a string resource holding the package name and sends it
            // as a DEVICE_ERROR event at ERROR level; if the bus fails, the failure is only
            // logged.
            messageBus.sendMessage(DsMessage.make(
                    context.getString(R.string.msg_invalid_package_name, nda.getPackageName()),
                    McEvent.DEVICE_ERROR,
                    LogLevel.ERROR));
        } catch (final MessageBusException e) {
            final String errorMsg = "Failed sending report to DS.";
            Log.e("soti", errorMsg, e);
        }
    }
}
