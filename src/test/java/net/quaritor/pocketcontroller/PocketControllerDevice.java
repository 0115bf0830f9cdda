package net.quaritor.pocketcontroller;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.main.PocketControllerApplication;
import net.quaritor.pocketcontroller.main.PocketControllerService;
import net.quaritor.pocketcontroller.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric device as a device maker sets it up for the remote-control app, and the system
 * work Robolectric leaves to its caller: running the services the app starts and the main looper.
 */
public final class PocketControllerDevice {

    /** One signing key for the app and the "android" package, as on a maker's own build. */
    private static final Signature PLATFORM_KEY = new Signature("3082010a0282010100c0ffee");

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    private PocketControllerDevice() {
    }

    /**
     * The app as a maker installs it, signed like the platform, started as in a new process. It
     * starts as soon as it has its context, since Robolectric makes the manifest's receivers before
     * it calls onCreate, where a device makes them only for a broadcast.
     */
    public static class PlatformSignedApplication extends PocketControllerApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            super.attachBaseContext(base);
            newProcess();
            signAlike(base);
            systemState(base);
            onCreate();
        }

        /**
         * Itself until Robolectric has made it the process's application.
         */
        @Override
        public Context getApplicationContext() {
            final Context context = super.getApplicationContext();
            return context == null ? this : context;
        }
    }

    /**
     * The input dispatcher of the device: an injected event goes to the top window on the main
     * thread.
     */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class InputDispatcher extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(final InputEvent event, final int mode) {
            final InputEvent copy = event instanceof MotionEvent ? MotionEvent.obtain((MotionEvent) event) : event;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
                    if (windows.length == 0) {
                        return;
                    }
                    final View top = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
                    if (copy instanceof KeyEvent) {
                        top.dispatchKeyEvent((KeyEvent) copy);
                    } else {
                        top.dispatchTouchEvent((MotionEvent) copy);
                    }
                }
            });
            return true;
        }
    }

    static void signAlike(final Context context) {
        final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[]{PLATFORM_KEY};
        packageManager.installPackage(platform);
        packageManager.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{PLATFORM_KEY};
    }

    /**
     * What the system always has: the sticky battery and USB broadcasts, the Wi-Fi DHCP state and
     * free storage (2 GB in 4 KB blocks, half of it free).
     */
    static void systemState(final Context context) {
        ShadowStatFs.registerStats("/", 512 * 1024, 256 * 1024, 256 * 1024);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250));
        context.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the services the app asked for and hands each its start command, as the system
     * does; a service started again gets the command on the same instance. An intent that no
     * service of the manifest takes starts nothing.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            final ResolveInfo resolved = application().getPackageManager().resolveService(intent, 0);
            if (resolved == null) {
                continue;
            }
            final String name = resolved.serviceInfo.name;
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                SERVICES.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    public static boolean isServiceRunning(final Class<? extends Service> service) {
        return SERVICES.containsKey(service.getName());
    }

    /**
     * Runs the main looper until the work posted to it is done.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the call on another thread while the main looper keeps running here, for calls that wait
     * on work of the main thread.
     */
    public static <T> T whileLooping(final Callable<T> call) throws Exception {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<T> result = executor.submit(call);
            final long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
            while (!result.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            return result.get(1, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * Stops the servers the app left running; Robolectric then terminates the app.
     */
    public static void shutDown() throws Exception {
        PocketControllerService.stop();
        DiscoveryService.stop(application());
        runStartedServices();
        for (final ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
    }

    /**
     * Each test's app starts in a new process: no injector or started screen is left from before.
     */
    private static void newProcess() {
        try {
            setStatic(BaseApplication.class, "state", null);
            setStatic(MainActivity.class, "isInitialized", false);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws ReflectiveOperationException {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
