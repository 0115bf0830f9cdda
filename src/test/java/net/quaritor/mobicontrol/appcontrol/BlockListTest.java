package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Key;

import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Block and allow lists: on any device the agent watches the foreground and sends a blocked
 * application home; with the platform's key it disables the application itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {
    private static final String BLOCK_SAMPLE = "appcontrol -b \"Mode=3;PRC0=" + SampleApk.PACKAGE + ";PRC1=net.quaritor.other;\"";

    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    /** The agent made device administrator, and the sample application in front with a launcher activity. */
    static void administratorAndSampleInFront() throws Exception {
        SampleApk.completePlatformPackage();
        final ComponentName admin = get(Key.get(ComponentName.class, Admin.class));
        shadowOf((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        application().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(AdminContext.class).isAdminActive();
            }
        });
        // The features that activation applies are in place before the test goes on.
        AgentDevice.drainPipeline();
        ApplicationsTest.sampleRunning();
        final ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = SampleApk.PACKAGE;
        launcher.activityInfo.name = SampleApk.PACKAGE + ".Main";
        shadowOf(application().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Waits for the agent to send the device home over the application in front. */
    private static void awaitSentHome() throws Exception {
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Intent started = shadowOf(application()).getNextStartedActivity();
                return started != null && started.hasCategory(Intent.CATEGORY_HOME);
            }
        });
    }

    /** Half a second (a poll every third of a second) without the device being sent home. */
    private static void assertNotSentHome() throws Exception {
        shadowOf(application()).clearNextStartedActivities();
        Thread.sleep(500);
        assertNull(shadowOf(application()).getNextStartedActivity());
    }

    private static void awaitEnabledSetting(final int state) throws Exception {
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return application().getPackageManager().getApplicationEnabledSetting(SampleApk.PACKAGE) == state;
            }
        });
    }

    @Test
    @Config(application = AgentDevice.NewProcessApplication.class)
    public void blockedApplicationInFrontIsSentHomeUntilTheListIsRemovedOrSwitchedOff() throws Exception {
        device = PolicyDevice.connect();
        administratorAndSampleInFront();
        device.run(BLOCK_SAMPLE);
        awaitSentHome();
        device.run("appcontrol -s");
        assertNotSentHome();

        device.run("manualblacklist add " + SampleApk.PACKAGE);
        device.run("manualblacklist on");
        awaitSentHome();
        device.run("manualblacklist off");
        assertNotSentHome();
    }

    @Test
    @Config(application = PolicyDevice.PlusApplication.class)
    public void platformSignedAgentDisablesBlockedApplicationsAndAllThatAnAllowListLeavesOut() throws Exception {
        device = PolicyDevice.connect();
        administratorAndSampleInFront();
        device.run(BLOCK_SAMPLE);
        awaitEnabledSetting(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        device.run("appcontrol -s");
        awaitEnabledSetting(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        device.run("appcontrol -b \"Mode=3;PRC0= " + SampleApk.PACKAGE + ";\"");
        awaitEnabledSetting(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        device.run("appcontrol -s");
        awaitEnabledSetting(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        device.run("appcontrol -w \"Mode=2;PRC0=com.example.allowed;\"");
        awaitEnabledSetting(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                application().getPackageManager().getApplicationEnabledSetting(application().getPackageName()));
    }
}
