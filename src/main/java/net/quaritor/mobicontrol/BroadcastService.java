/*
 * Turns system broadcasts into message-bus messages on the IntentService worker thread. Each
 * incoming intent must carry the original broadcast as a parcelable extra under DATA_INTENT. That
 * broadcast's action is looked up in a fixed table of bus destinations, and the broadcast itself
 * is wrapped in a bundle and sent to the matching destination. Intents without the extra, or whose
 * action has no entry, are logged and dropped.
 */
package net.quaritor.mobicontrol;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class BroadcastService extends IntentService {
    public static final String DATA_INTENT = "broadcast_message";
    public static final String DATA_CLASS_NAME = "className";
    public static final String SIG_STR = "android.intent.action.SIG_STR";

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    /**
     * Maps broadcast actions to bus destinations; package added and replaced share one
     * destination, and SIG_STR maps to itself. Built once as an anonymous HashMap subclass and
     * only read afterwards.
     */
    private static final Map<String, String> SYSTEM_BROADCASTS_MAPPING = new HashMap<String, String>() {
        {
            put(Intent.ACTION_BOOT_COMPLETED, "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE");
            put(Intent.ACTION_MEDIA_MOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED");
            put(Intent.ACTION_MEDIA_UNMOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED");
            put(Intent.ACTION_MEDIA_SCANNER_FINISHED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED");
            put(ConnectivityManager.CONNECTIVITY_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED");
            put(WifiManager.RSSI_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED");
            put(Intent.ACTION_PACKAGE_REPLACED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
            put(Intent.ACTION_PACKAGE_ADDED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
            put(Intent.ACTION_PACKAGE_REMOVED, "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED");
            put(Intent.ACTION_USER_PRESENT, "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT");
            put(WifiManager.WIFI_STATE_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION");
            put(SIG_STR, SIG_STR);
        }
    };

    public BroadcastService() {
        super("Processing service");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The fields are filled here rather than by the constructor, so logger and messageBus stay
        // null until this line runs; getInjector blocks until the injector is ready, which only
        // stalls this worker thread.
        BaseApplication.getInjector().injectMembers(this);
        final Intent contextIntent = intent.getParcelableExtra(DATA_INTENT);
        if (contextIntent == null) {
            logger.warn("[BroadcastService][onHandleIntent] - Skipping intent: %s", intent);
            return;
        }

        String action = contextIntent.getAction();
        final String messageDestination = SYSTEM_BROADCASTS_MAPPING.get(action);
        if (messageDestination == null) {
            logger.error("[BroadcastService][onHandleIntent] - action [%s] doesn't have appropriate processor mapping. Intent[%s] ContextIntent[%s]", action, intent, contextIntent);
            return;
        }

        // Signal-strength broadcasts are the only mapped action not logged at info level.
        if (!contextIntent.getAction().equals(SIG_STR)) {
            logger.info("[BroadcastService] Broadcast message received [%s] ContextIntent[%s]", contextIntent.getAction(), contextIntent);
        }

        final Bundle bundle = new Bundle();
        // The whole original intent travels under the same DATA_INTENT key, so handlers read it
        // back with that key; the message action is null.
        bundle.putParcelable(DATA_INTENT, contextIntent);

        messageBus.sendMessageSilently(Message.forDestinationAndAction(messageDestination, null, bundle));
    }
}
