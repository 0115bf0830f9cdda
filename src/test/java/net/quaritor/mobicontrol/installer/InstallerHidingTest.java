package net.quaritor.mobicontrol.installer;

import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.inject.Key;

import java.util.Collections;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.BroadcastReceiver.DelayedBroadcastReceiver;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.appcontrol.SampleApk;
import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent's installer: once the agent is device administrator, a system installer is hidden and
 * a downloaded one removed; the removal is tried again on every boot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class InstallerHidingTest {
    private static final String SYSTEM_INSTALLER = "net.quaritor.mobicontrol.installer";
    private static final String DOWNLOADED_INSTALLER = "net.quaritor.mobicontrol.webinstaller";

    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    private static void install(final String packageName, final int flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(application().getPackageManager()).installPackage(info);
    }

    private static void awaitStarted(final String what) throws Exception {
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Intent started = shadowOf(application()).getNextStartedActivity();
                return started != null && (what.equals(started.getDataString())
                        || Intent.CATEGORY_HOME.equals(what) && started.hasCategory(Intent.CATEGORY_HOME));
            }
        });
    }

    @Test
    public void installersAreHiddenAndRemovedOnceAdministratorAndRemovedAgainOnBoot() throws Exception {
        install(SYSTEM_INSTALLER, ApplicationInfo.FLAG_SYSTEM);
        install(DOWNLOADED_INSTALLER, 0);
        device = PolicyDevice.connect();
        SampleApk.completePlatformPackage();
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(SYSTEM_INSTALLER, SYSTEM_INSTALLER + ".Setup");
        shadowOf((ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        final ComponentName admin = get(Key.get(ComponentName.class, Admin.class));
        shadowOf((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        awaitStarted("package:" + DOWNLOADED_INSTALLER);
        awaitStarted(Intent.CATEGORY_HOME);

        application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setComponent(new ComponentName(application(), DelayedBroadcastReceiver.class)));
        awaitStarted("package:" + DOWNLOADED_INSTALLER);
    }
}
