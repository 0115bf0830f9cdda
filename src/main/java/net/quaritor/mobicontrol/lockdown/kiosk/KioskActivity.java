/*
 * Lockdown screen that hosts one WebView through KioskWebView, with KioskLaunchers deciding which
 * URLs leave the WebView. onCreate injects the fields, builds the web view wrapper, subscribes one
 * listener to several message bus destinations and asks for a kiosk menu refresh; onDestroy
 * unsubscribes those destinations. Bus messages finish the activity, show a configured URI or
 * update the pending-action notification area. onResume reapplies the full-screen, orientation and
 * notification settings from LockdownStorage, and listens for local orientation broadcasts until
 * onPause. Search and camera keys are swallowed, back only moves through web history, and menu
 * toggles a popup with admin and refresh items.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;

/**
 * Activity for interface of Kiosk Module <p/> Contains only 1 webView for displaying
 * content.
 */
public class KioskActivity extends Activity {

    /**
     * Intent extra keys read in onNewIntent: the base URL and the HTML of the kiosk menu passed to
     * reloadKiosk.
     */
    private static final String PAGE_URL = "PAGE_URL";
    private static final String MENU_HTML = "MENU_HTML";

    /**
     * Created by initPopupMenu at the end of onCreate and toggled by the menu key in
     * dispatchKeyEvent.
     */
    private PopupMenu popupMenu;

    private KioskWebView kioskWebView;

    /**
     * Handler from the latest HTTP auth request; onCreateDialog builds the auth dialog only while
     * this is non-null.
     */
    private HttpAuthHandler authHandler;

    @SuppressWarnings("unused")
    @Inject
    private LockdownStorage storage;

    @SuppressWarnings("unused")
    @Inject
    private KioskLaunchers navigationListener;

    @SuppressWarnings("unused") @Inject
    private LocalBroadcastManager localBroadcastManager;

    @SuppressWarnings("unused")
    @Inject
    private MessageBus messageBus;

    @SuppressWarnings("unused") @Inject
    private PendingActionManager pendingActionManager;

    @SuppressWarnings("unused")
    @Inject
    private Logger logger;

    /**
     * Dialog id shared by showDialog in the web view client, onCreateDialog and dismissDialog in
     * onDestroy.
     */
    private static final int DLG_AUTH = 2; //dialog id for HTTP authentication
    /**
     * A single listener instance, so the unregisterListener calls in onDestroy match the
     * registrations made in onCreate.
     */
    private final KioskActivityListener kioskActivityListener
            = new KioskActivityListener();

    private View notificationView;

    /**
     * Bus destinations subscribed in onCreate and unsubscribed in onDestroy; receiveInternal acts
     * on the agentWipe, lockdown, autolaunch and PENDING_ACTION messages.
     */
    private final String[] destinations = {
            "net.quaritor.mobicontrol.lockdown",
            "net.quaritor.mobicontrol.lockdown.autolaunch",
            "net.quaritor.mobicontrol.lockdown.menu.refresh",
            "net.quaritor.mobicontrol.agentWipe",
            "net.quaritor.mobicontrol.messagebus.PENDING_ACTION",
            "net.quaritor.mobicontrol.messagebus.PENDING_ACTION"
    };


    /**
     * Registered only between onResume and onPause, so an orientation change broadcast while
     * paused is not received; onResume reapplies the stored orientation anyway.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (intent.getAction().equals(KioskConstants.ACTION_CHANGE_LOCKDOWN_ORIENTATION)) {
                setupOrientation();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before anything below reads storage, messageBus, logger or the other injected
        // fields.
        BaseApplication.getInjector().injectMembers(this);

        setContentView(R.layout.kiosk_userweb);

        WebView.enablePlatformNotifications();

        final WebView lockdownWebView = (WebView) findViewById(R.id.webview);
        notificationView = findViewById(R.id.notification_area);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onNotificationClick();
            }
        });
        // KioskWebViewClient is an inner class, so its callbacks reach this activity's
        // kioskWebView, logger and authHandler.
        kioskWebView = new KioskWebView(lockdownWebView, navigationListener, new KioskWebViewClient());

        for (final String destination : destinations) {
            messageBus.registerListener(destination, kioskActivityListener);
        }

        // Restores the WebView's history after the activity is recreated; the refresh request
        // below is still sent afterwards.
        if (savedInstanceState != null) {
            kioskWebView.restoreState(savedInstanceState);
        }
        // Content is not loaded directly; a refresh request goes out on the bus instead.
        refreshKiosk();
        initPopupMenu();
    }

    /**
     * Sets one window flag and clears the opposite one, so FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN are never both set.
     */
    private void checkAndSetupFullScreen() {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean isFullScreen() {
        return storage.shouldRunInFullScreen();
    }

    private boolean isSystemBarHidden() {
        return storage.shouldHideSystemBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        //full screen should be reset after resuming
        checkAndSetupFullScreen();
        setupOrientation();
        updateNotificationPanelUi();
        // The filter limits deliveries to the orientation action, and broadcastReceiver also
        // checks the action itself.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(KioskConstants.ACTION_CHANGE_LOCKDOWN_ORIENTATION));
        // Tells the autolaunch destination, with action "resume", each time the kiosk returns to
        // the foreground.
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch", "resume"));
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void updateNotificationPanelUi() {
        // The notification area shows only when the normal status area is hidden or cannot be
        // expanded and at least one pending action exists; in every other case it is GONE.
        if (isFullScreen() || isSystemBarHidden() || storage.shouldDisableStatusBarExpansion()) {
            notificationView.setVisibility(pendingActionManager.getPendingActions().isEmpty() ? View.GONE : View.VISIBLE);
        } else if (!isFullScreen()) {
            notificationView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (final String destination : destinations) {
            messageBus.unregisterListener(destination, kioskActivityListener);
        }
        // dismissDialog throws IllegalArgumentException when no dialog was ever created for
        // DLG_AUTH; that case is only logged.
        try {
            dismissDialog(DLG_AUTH);
        } catch (IllegalArgumentException iae) {
            logger.warn(iae.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        kioskWebView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;

        // Returning true consumes the key, so search and camera presses never reach the system.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH: {
                result = true;
                break;
            }
            case KeyEvent.KEYCODE_CAMERA: {
                result = true;
                break;
            }
            // Back is always consumed. KioskWebView.goBack moves back only after showInWebView has
            // enabled it, so back never leaves the activity.
            case KeyEvent.KEYCODE_BACK: {
                kioskWebView.goBack();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }

    private void initPopupMenu() {
        // Adds the admin and refresh buttons after whatever items the base PopupMenu creates.
        popupMenu = new PopupMenu(this) {
            @Override
            protected List<Button> onCreatePopupMenu() {
                final List<Button> menuItems = super.onCreatePopupMenu();

                final Button adminModeButton = newItem();
                adminModeButton.setId(R.id.admin);
                adminModeButton.setText(getString(R.string.kiosk_menu_admin));

                final Button refreshButton = newItem();
                refreshButton.setId(R.id.refresh);
                refreshButton.setText(getString(R.string.kiosk_menu_refresh));

                menuItems.add(adminModeButton);
                menuItems.add(refreshButton);

                return menuItems;
            }

            @Override
            protected void onMenuItemSelected(final View view) {
                super.onMenuItemSelected(view);
                // Admin goes to AdminModeDirector through kioskWebView; refresh sends the same bus
                // request as onCreate.
                if (view.getId() == R.id.admin) {
                    kioskWebView.attemptAdminMode();
                } else if (view.getId() == R.id.refresh) {
                    refreshKiosk();
                }
            }
        };
    }

    private void refreshKiosk() {
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lockdown.menu.refresh"));
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean result = true;
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        // Only the key-up of MENU is consumed here; its key-down and every other event still go
        // through super.dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Maps the stored orientation to a requested screen orientation, ignoring case; any other
     * non-null value leaves the current request unchanged.
     */
    private void setupOrientation() {
        final String orientation = storage.getKioskOrientation();
        if (KioskConstants.ORIENTATION_UNSPECIFIED.equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase(KioskConstants.ORIENTATION_UNSPECIFIED)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase(KioskConstants.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase(KioskConstants.ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // With no extras the menu is refreshed over the bus; with extras, the PAGE_URL and
        // MENU_HTML values go to reloadKiosk, and a missing key arrives as null.
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            refreshKiosk();
        } else {
            final String pageUrl = bundle.getString(PAGE_URL);
            final String menuHtml = bundle.getString(MENU_HTML);
            kioskWebView.reloadKiosk(pageUrl, menuHtml);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog dialog;

        // The auth dialog is built only for DLG_AUTH once a handler was captured; args is the
        // bundle given to showDialog, holding "host" and "realm".
        if (id != DLG_AUTH || authHandler == null) {
                dialog = super.onCreateDialog(id, args);
        } else {
            final String host = args.getString("host");
            final String realm = args.getString("realm");

            dialog = new HttpAuthDialog(this, authHandler, host, realm);
        }

        return dialog;
    }

    /**
     * Forwards bus messages to receiveInternal, which can use the activity's private state.
     */
    private class KioskActivityListener implements MessageListener {
        @Override
        public void receive(final Message message) throws MessageListenerException {
            receiveInternal(message);
        }
    }

    private void receiveInternal(final Message message) throws MessageListenerException {
        // && binds tighter than ||, so any agentWipe message finishes the activity, but a lockdown
        // message only with action "finish".
        if (message.isSameDestination("net.quaritor.mobicontrol.agentWipe")
                || message.isSameDestination("net.quaritor.mobicontrol.lockdown") && message.isSameAction("finish")) {
            finish();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.lockdown.autolaunch")
                && message.isSameAction("apply_configuration")) {
            // The "uri" extra goes to showKiosk, which offers it to the navigation listener first
            // and loads it in the WebView only if no launcher handled it.
            final Bundle extra = message.getExtraData();
            final String uri = extra.getString("uri");
            logger.debug("[KioskActivity][receive] Applying for uri: %s", uri);
            kioskWebView.showKiosk(uri);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION")) {
            // Bus delivery may come off the UI thread, so the view update is posted with
            // runOnUiThread.
            runOnUiThread(updateNotificationPanel());

        }
    }

    private Runnable updateNotificationPanel() {
        return new Runnable() {
            @Override
            public void run() {
                updateNotificationPanelUi();
            }
        };
    }

    private void onNotificationClick() {
        pendingActionManager.showPendingActionActivity();
    }

    @VisibleForTesting
    class KioskWebViewClient extends WebViewClient {
        /**
         * True tells the WebView not to load the URL, because a launcher handled it outside. A
         * KioskException is also treated as handled, so the URL is not loaded. On false, the kiosk
         * switches to browsing mode with back, zoom and scrolling enabled, and the WebView loads
         * the page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean override;
            try {
                override = kioskWebView.getNavigationListener().onNavigation(url);
            } catch (final KioskException e) {
                Log.e("soti", "KioskLaunchers:", e);
                override = true;
            }
            if (!override) {
                kioskWebView.showInWebView();
            }
            return override;
        }

        @Override
        public void onReceivedError(final WebView view,
                                    final int errorCode, final String description, final String failingUrl) {
            logger.debug("[KioskActivity$KioskWebViewClient][onReceivedError] Get error from URL %s - %s",
                    failingUrl, description);
            // Any load error sends a menu refresh request on the bus.
            refreshKiosk();
        }

        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler,
                                       final SslError error) {
            // Every SSL error cancels the load, so a page with a certificate error never shows.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view,
                                              final HttpAuthHandler handler, final String host,
                                              final String realm) {
            logger.debug("[KioskActivity$KioskWebViewClient][onReceivedHttpAuthRequest] Got HTTP Auth request");

            // Kept for onCreateDialog; host and realm travel in the bundle because showDialog
            // passes only the id and that bundle.
            authHandler = handler;

            final Bundle dialogArgument = new Bundle();
            dialogArgument.putString("host", host);
            dialogArgument.putString("realm", realm);

            showDialog(DLG_AUTH, dialogArgument);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            //If open about:blank - use this to update kiosk menu.
            if ("about:blank".equals(url)) {
                logger.debug("[KioskWebView$KioskWebViewClient][onPageFinished] Navigated to blank page, reloading kiosk");
                refreshKiosk();
            }
        }
    }
}
