/*
 * Wraps the kiosk WebView and switches it between a locked menu mode and a browsing mode. The
 * constructor injects the storage, admin-mode and logger fields, applies settings from
 * LockdownStorage and installs the given WebViewClient. showKiosk and reloadKiosk first reset to
 * menu mode, with back disabled and no scrolling or zoom. showKiosk then routes a URI through the
 * navigation listener, and reloadKiosk loads supplied menu HTML. showInWebView, called when a link
 * is left to the WebView, turns browsing back on. WebView loads are posted to a Handler bound to
 * the thread that created this object.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class KioskWebView {
    /**
     * One worker thread, so menu loads submitted by loadKioskMenu run in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one, as in KioskActivity.onCreate.
     */
    private final Handler handler = new Handler();

    @Inject
    private LockdownStorage lockdownStorage;

    @Inject
    private AdminModeDirector adminModeDirector;

    /**
     * False in menu mode and true after showInWebView; goBack checks it.
     */
    private boolean backButtonEnabled;
    private final WebView webView;
    private final NavigationListener navigationListener;
    @Inject
    private Logger logger;

    public KioskWebView(final WebView webView, final NavigationListener navigationListener, final WebViewClient webViewClient) {
        Assert.notNull(webView, "webView parameter can't be null.");
        Assert.notNull(navigationListener, "navigationListener parameter can't be null.");

        // Must run before configureWebViewSettings, which reads lockdownStorage.
        BaseApplication.getInjector().injectMembers(this);

        this.webView = webView;

        configureWebViewSettings();

        this.webView.setWebViewClient(webViewClient);

        this.webView.setWebChromeClient(new WebChromeClient());
        this.navigationListener = navigationListener;

    }

    private void configureWebViewSettings() {
        final WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setSupportZoom(true);
        // Form data, password saving and geolocation follow the stored lockdown settings; these
        // are read again on each prepareWebSettings, so a change applies the next time the kiosk
        // is shown.
        webViewSettings.setSaveFormData(lockdownStorage.shouldSafeFormData());
        webViewSettings.setSavePassword(lockdownStorage.shouldSafePasswords());
        webViewSettings.setGeolocationEnabled(lockdownStorage.shouldAccessLocation());
    }

    public boolean isBackButtonEnabled() {
        return backButtonEnabled;
    }

    public void setBackButtonEnabled(final boolean backButtonEnabledFlag) {
        backButtonEnabled = backButtonEnabledFlag;
    }

    public void showKiosk(@NotNull final String uri) {
        prepareWebSettings();
        if (uri != null) {
            refreshWebView(uri);
        }
    }

    public void reloadKiosk(final String pageUrl, final String menuHtml) {
        prepareWebSettings();
        loadKioskMenu(pageUrl, menuHtml);
    }

    private void prepareWebSettings() {
        configureWebViewSettings();
        // Order matters: configureWebViewSettings turns zoom support on, and disableScrollAndZoom
        // then turns it off for menu mode.
        setBackButtonEnabled(false);
        disableScrollAndZoom();
    }

    private void disableScrollAndZoom() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
    }

    private void refreshWebView(final String uri) {
        try {
            // True means a launcher handled the URI outside, and the WebView is left as it is;
            // otherwise loadUrl is posted to the handler's thread. A KioskException is only
            // logged.
            final boolean launched = navigationListener.onNavigation(uri);
            if (!launched) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(uri);
                    }
                });
            }
        } catch (KioskException e) {
            logger.error("error launching: " + uri);
        }
    }

    private void loadKioskMenu(final String pageUrl, final String menuHtml) {
        // An empty document is loaded first, replacing the current page before the menu arrives.
        webView.loadDataWithBaseURL("file://", "", "text/html", "utf-8", null);

        logger.debug("[KioskWebView] About to post Runnable");
        // The task hops to the worker thread and then posts the real load back through handler,
        // because the WebView must be called on its own thread.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                logger.debug("[KioskWebView] Loading Profile");

                logger.debug("[KioskWebView] Profile Loaded...");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("[KioskWebView] Displaying Profile");
                        webView.loadDataWithBaseURL(pageUrl, menuHtml, "text/html", "utf-8", null);
                        logger.debug("[KioskWebView] Profile Displayed");
                    }
                });

                logger.debug("[KioskWebView] Display Runnable Posted");
            }
        });
        logger.debug("[KioskWebView] Runnable Posted");
    }

    /**
     * Switches to browsing mode: back enabled, zoom controls and scroll bars on, the current
     * display cleared and focus given to the WebView.
     */
    void showInWebView() {
        setBackButtonEnabled(true);

        webView.getSettings().setSupportZoom(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.clearView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // Requests focus on touch down and up so fields in the page can take input; returning
        // false lets the WebView still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    public void attemptAdminMode() {
        adminModeDirector.attemptAdminMode();
    }

    public void goBack() {
        // While back is disabled the press does nothing; KioskActivity consumes the key either
        // way.
        if (isBackButtonEnabled()) {
            webView.goBack();
        }
    }

    public void saveState(final Bundle outState) {
        webView.saveState(outState);
    }

    public void restoreState(final Bundle inState) {
        webView.restoreState(inState);
    }

    public NavigationListener getNavigationListener() {
        return navigationListener;
    }
}
