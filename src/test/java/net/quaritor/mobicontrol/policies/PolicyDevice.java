package net.quaritor.mobicontrol.policies;

import android.app.Application;
import android.app.backup.IBackupManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemProperties;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentApplication;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.standin.DeploymentServerPeer;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric device set up as device makers ship the agent: signed with the platform's key
 * (Plus), and also built for debugging so that the maker's API is detected (the maker's
 * configuration). And the agent connected to the deployment server stand-in, running its scripts.
 */
public final class PolicyDevice implements Closeable {
    private static final long TIMEOUT = 20000;

    private final DeploymentServerPeer server;
    private final KeyValueString deviceInfo;

    private PolicyDevice(final DeploymentServerPeer server, final KeyValueString deviceInfo) {
        this.server = server;
        this.deviceInfo = deviceInfo;
    }

    /**
     * What the agent told the server of the device when it connected.
     */
    public KeyValueString getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The agent signed with the platform's key: the Plus configuration.
     */
    public static class PlusApplication extends AgentApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            super.attachBaseContext(base);
            startAsSystem(this, base, false);
            onCreate();
        }
    }

    /**
     * The platform-signed agent on a device with the maker's API: the maker's configuration, at
     * the API version {@link EnterpriseDeviceManager#DEFAULT_SDK_VERSION}.
     */
    public static class SamsungApplication extends AgentApplication {
        @Override
        protected void attachBaseContext(final Context base) {
            super.attachBaseContext(base);
            startAsSystem(this, base, true);
            onCreate();
        }
    }

    private static void startAsSystem(final Application application, final Context context, final boolean debuggable) {
        try {
            final Field state = BaseApplication.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, null);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[]{new Signature("3082010a02820101")};
        packageManager.installPackage(platform);
        final PackageInfo agent = packageManager.getInternalMutablePackageInfo(context.getPackageName());
        agent.signatures = platform.signatures;
        // A system application holds the permissions it asks for.
        shadowOf(application).grantPermissions(agent.requestedPermissions);
        if (debuggable) {
            context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        SystemProperties.set(EnterpriseDeviceManager.SDK_VERSION_PROPERTY, EnterpriseDeviceManager.DEFAULT_SDK_VERSION);
        ShadowServiceManager.addBinderService("backup", IBackupManager.class, backupService());
    }

    /**
     * The device's backup service, as a system application reaches it: it keeps whether backup is on.
     */
    private static IBackupManager backupService() {
        final boolean[] enabled = {true};
        return (IBackupManager) Proxy.newProxyInstance(IBackupManager.class.getClassLoader(), new Class<?>[]{IBackupManager.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("setBackupEnabled")) {
                        enabled[0] = (Boolean) args[args.length - 1];
                    } else if (method.getName().startsWith("isBackupEnabled")) {
                        return enabled[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * Starts the agent's service and connects it to a new deployment server stand-in.
     */
    public static PolicyDevice connect() throws Exception {
        final DeploymentServerPeer server = new DeploymentServerPeer(0, System.out);
        AgentDevice.configure(server.getPort());
        AgentDevice.startService();
        final DeploymentServerPeer.Packet deviceInfo = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT);
        assertNotNull(deviceInfo);
        AgentDevice.awaitState(StateId.CONNECTED);
        return new PolicyDevice(server, new KeyValueString(deviceInfo.body().readString()));
    }

    /**
     * Sends the script, waits for the agent to report it done and runs the main looper.
     */
    public void run(final String script) throws Exception {
        final SotiDataBuffer body = new SotiDataBuffer();
        body.writeString(script);
        body.writeInt(4);
        body.writeInt(0);
        body.writeBlob(new byte[0]);
        server.send(DeploymentServerPeer.SCRIPT, 0, body);
        assertNotNull("no reply to: " + script, server.await(1, TIMEOUT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the next event of the kind that the agent reports to the server, or null.
     */
    public String awaitNotice(final int event) throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            final DeploymentServerPeer.Packet packet = server.await(32, end - System.currentTimeMillis());
            if (packet != null) {
                final SotiDataBuffer body = packet.body();
                body.readInt();
                body.readString();
                final KeyValueString notice = new KeyValueString(body.readString());
                if (String.valueOf(event).equals(notice.getString("event"))) {
                    return notice.getString("log");
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper and the services started meanwhile until the condition holds.
     */
    public static void await(final Callable<Boolean> condition) throws Exception {
        AgentDevice.await(condition);
    }

    @Override
    public void close() throws IOException {
        AgentDevice.shutDown();
        server.close();
    }
}
