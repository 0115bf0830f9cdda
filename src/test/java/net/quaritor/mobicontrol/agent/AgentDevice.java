package net.quaritor.mobicontrol.agent;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.inject.Key;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.packager.PackageInstallerService;
import net.quaritor.mobicontrol.pipeline.Callback;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.standin.DeploymentServerPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric device for the agent, and the system work Robolectric leaves to its caller:
 * running the services the agent starts and its main looper.
 */
public final class AgentDevice {
    /** Comm.RetryDelay the tests set, in milliseconds. */
    public static final int RETRY_DELAY = 2000;

    /** A message of the tests alone: once delivered, the bus has run what was queued before it. */
    private static final String DRAINED = "net.quaritor.mobicontrol.test.drained";

    private static ServiceController<MobiControlService> service;

    private AgentDevice() {
    }

    /**
     * The agent's application, started as in a new process: no injector is left from before. It
     * starts as soon as it has its context, since Robolectric makes the manifest's receivers before
     * it calls onCreate, where a device makes them only for a broadcast.
     */
    public static class NewProcessApplication extends AgentApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            super.attachBaseContext(base);
            try {
                final Field state = BaseApplication.class.getDeclaredField("state");
                state.setAccessible(true);
                state.set(null, null);
            } catch (final ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            sign(base);
            onCreate();
        }
    }

    /**
     * The agent installed as any app is: signed with its own key, not the platform's.
     */
    private static void sign(final Context context) {
        final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = "android";
        platform.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        platform.applicationInfo.sourceDir = "/system/framework/framework-res.apk";
        platform.signatures = new Signature[]{new Signature("3082010a02820101")};
        packageManager.installPackage(platform);
        packageManager.getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a02820102")};
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T> T get(final Class<T> type) {
        return BaseApplication.getInjector().getInstance(type);
    }

    public static <T> T get(final Key<T> key) {
        return BaseApplication.getInjector().getInstance(key);
    }

    public static void set(final String section, final String key, final String value) {
        get(SettingsStorage.class).setValue(StorageKey.forSectionAndKey(section, key), StorageValue.fromString(value));
    }

    /**
     * Settings of an agent configured for the deployment server on this machine's port.
     */
    public static void configure(final int port) {
        set("Connection", "DeploySvr1", "127.0.0.1:" + port);
        set("Info", "SiteName", "Site");
        set("Device", "DeviceName", "Agent");
        set("Device", "DeviceClass", "Class");
        set("Comm", "TLS", "0");
        set("Comm", "RetryDelay", String.valueOf(RETRY_DELAY));
    }

    /**
     * Creates the agent's service, as the system does on its first start.
     */
    public static MobiControlService startService() {
        service = Robolectric.buildService(MobiControlService.class).create();
        return service.get();
    }

    /**
     * Hands the services the agent started their start commands, as the system does, creating the
     * agent's service on its first start. An intent that no service of the manifest takes starts
     * nothing.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            final ResolveInfo resolved = application().getPackageManager().resolveService(intent, 0);
            final String name = resolved == null ? null : resolved.serviceInfo.name;
            if (BroadcastService.class.getName().equals(name)) {
                Robolectric.buildService(BroadcastService.class, intent).create().startCommand(0, 1);
            } else if (PackageInstallerService.class.getName().equals(name)) {
                Robolectric.buildService(PackageInstallerService.class, intent).create().startCommand(0, 1);
            } else if (MobiControlService.class.getName().equals(name)) {
                if (service == null) {
                    startService();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    public static boolean isServiceRunning() {
        return service != null;
    }

    public static StateId state() {
        return get(StateMachineApi.class).getCurrentState();
    }

    /**
     * Runs the main looper, and the services started meanwhile, until the condition holds.
     */
    public static void await(final Callable<Boolean> condition) throws Exception {
        final long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a device info from the agent while running the services it starts.
     */
    public static void awaitDeviceInfo(final DeploymentServerPeer server) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return server.await(DeploymentServerPeer.DEVICE_INFO, 10) != null;
            }
        });
    }

    /**
     * Waits until the message bus has delivered its queued messages and the pipeline has run
     * what was queued, and what that queued in turn.
     */
    public static void drainPipeline() throws Exception {
        for (int round = 0; round < 3; round++) {
            final CountDownLatch delivered = new CountDownLatch(1);
            final MessageListener listener = new MessageListener() {
                @Override
                public void receive(final Message message) {
                    delivered.countDown();
                }
            };
            get(MessageBus.class).registerListener(DRAINED, listener);
            get(MessageBus.class).sendMessageAsync(DRAINED);
            assertTrue(delivered.await(20, TimeUnit.SECONDS));
            get(MessageBus.class).unregisterListener(DRAINED, listener);
            final CountDownLatch done = new CountDownLatch(1);
            get(ExecutionPipeline.class).submit(new SimpleTask<Void, RuntimeException>() {
                @Override
                protected void executeInternal() {
                }
            }, new Callback<Void>() {
                @Override
                public void onSuccess(final Void result) {
                    done.countDown();
                }

                @Override
                public void onFailure(final Throwable e) {
                    done.countDown();
                }
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void awaitState(final StateId expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state() == expected;
            }
        });
    }

    /**
     * Moves the main looper's clock on, running what became due.
     */
    public static void passTime(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static void shutDown() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }
}
