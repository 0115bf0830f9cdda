package net.quaritor.pocketcontroller.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.comm.ConnectionManager;
import net.quaritor.pocketcontroller.utils.AdbLogger;

/**
 * Keeps the remote-control servers of the connection manager listening while it runs.
 */
public class PocketControllerService extends Service {

    private static final String STOP_SERVICE_INTENT_ACTION = "net.quaritor.pocketcontroller.main.STOP_SERVICE";

    @Inject
    private ConnectionManager connectionManager;

    public static void start() {
        final Context context = BaseApplication.getContext();
        context.startService(new Intent(context, PocketControllerService.class));
    }

    /**
     * Goes through onStartCommand, so the servers stop before the service does.
     */
    public static void stop() {
        final Context context = BaseApplication.getContext();
        context.startService(new Intent(context, PocketControllerService.class).setAction(STOP_SERVICE_INTENT_ACTION));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && STOP_SERVICE_INTENT_ACTION.equals(intent.getAction())) {
            AdbLogger.info("[PocketControllerService.onStartCommand]: stopping remote control servers");
            connectionManager.stop();
            stopSelf();
        } else {
            AdbLogger.info("[PocketControllerService.onStartCommand]: starting remote control servers");
            connectionManager.start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
