package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.enterprise.ApplicationPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Application commands from the server's scripts, carried out the way the detected configuration
 * picks: the system installer screen, the platform's package manager (Plus), or the device maker's
 * application policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    private static final int CUSTOM_MESSAGE = McEvent.CUSTOM_MESSAGE.toInt();

    private PolicyDevice device;

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
    }

    private static File sampleApk() throws Exception {
        return SampleApk.write(new File(application().getFilesDir(), "apps/sample.apk"));
    }

    /** The sample application, installed on the device and running in front in a process of its own. */
    static void sampleRunning() {
        final PackageInfo info = new PackageInfo();
        info.packageName = SampleApk.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SampleApk.PACKAGE;
        shadowOf(application().getPackageManager()).installPackage(info);
        final ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(SampleApk.PACKAGE, 4321, new String[]{SampleApk.PACKAGE});
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(SampleApk.PACKAGE, SampleApk.PACKAGE + ".Main");
        final ActivityManager activityManager = (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
    }

    private static List<String> listen(final String destination) {
        final List<String> actions = new ArrayList<>();
        get(MessageBus.class).registerListener(destination, new MessageListener() {
            @Override
            public void receive(final Message message) {
                actions.add(message.getAction() + (message.getExtraData() == null ? "" : ":" + message.getExtraData().getString("package")));
            }
        });
        return actions;
    }

    @Test
    @Config(application = AgentDevice.NewProcessApplication.class)
    public void genericAgentInstallsThroughTheInstallerScreenAndAsksTheUserToUninstall() throws Exception {
        device = PolicyDevice.connect();
        final List<String> closed = listen("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED");
        device.run("install " + sampleApk().getPath());

        final Intent proxy = shadowOf(application()).getNextStartedActivity();
        assertEquals(GenericAppInstallationActivityProxy.class.getName(), proxy.getComponent().getClassName());
        final ActivityController<GenericAppInstallationActivityProxy> screen =
                Robolectric.buildActivity(GenericAppInstallationActivityProxy.class, proxy).create();
        final ShadowActivity.IntentForResult installer = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        shadowOf(screen.get()).receiveResult(installer.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("null:" + SampleApk.PACKAGE), closed);

        sampleRunning();
        device.run("uninstall " + SampleApk.PACKAGE);
        assertTrue(get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.APPLICATION_UNINSTALL));
        device.run("identify_activity");
        assertTrue(device.awaitNotice(CUSTOM_MESSAGE).contains(SampleApk.PACKAGE + "/.Main"));
    }

    @Test
    @Config(application = PolicyDevice.PlusApplication.class)
    public void plusAgentInstallsRemovesStopsWipesAndRemovesItselfThroughThePlatformPackageManager() throws Exception {
        device = PolicyDevice.connect();
        final List<String> upgrade = listen("net.quaritor.mobicontrol.AGENT_UPGRADE");
        final List<Boolean> finished = new ArrayList<>();
        application().getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(final int sessionId) {
            }

            @Override
            public void onBadgingChanged(final int sessionId) {
            }

            @Override
            public void onActiveChanged(final int sessionId, final boolean active) {
            }

            @Override
            public void onProgressChanged(final int sessionId, final float progress) {
            }

            @Override
            public void onFinished(final int sessionId, final boolean success) {
                finished.add(success);
            }
        });
        device.run("install " + sampleApk().getPath());
        assertEquals(Collections.singletonList(true), finished);
        assertEquals(Collections.singletonList("success:null"), upgrade);

        sampleRunning();
        device.run("kill_application " + SampleApk.PACKAGE);
        assertTrue(shadowOf((ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped(SampleApk.PACKAGE));
        device.run("wipeapplication " + SampleApk.PACKAGE);
        assertTrue(((ShadowApplicationPackageManager) shadowOf(application().getPackageManager()))
                .getClearedApplicationUserDataPackages().contains(SampleApk.PACKAGE));

        final Thread uninstall = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    device.run("uninstall " + SampleApk.PACKAGE);
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        uninstall.start();
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(application().getPackageManager()).doPendingUninstallCallbacks();
                return !uninstall.isAlive();
            }
        });
        assertTrue(shadowOf(application().getPackageManager()).getDeletedPackages().contains(SampleApk.PACKAGE));

        final Thread system = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!shadowOf(application().getPackageManager()).getDeletedPackages().contains(application().getPackageName())) {
                    shadowOf(application().getPackageManager()).doPendingUninstallCallbacks();
                    try {
                        Thread.sleep(20);
                    } catch (final InterruptedException e) {
                        return;
                    }
                }
            }
        });
        system.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    device.run("uninstall_agent");
                } catch (final Exception ignored) {
                    // the agent disconnects as it removes itself
                }
            }
        }).start();
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AgentDevice.passTime(1000);
                return !system.isAlive();
            }
        });
    }

    @Test
    @Config(application = PolicyDevice.SamsungApplication.class)
    public void makersAgentManagesApplicationsThroughTheApplicationPolicy() throws Exception {
        device = PolicyDevice.connect();
        final ApplicationPolicy policy = get(ApplicationPolicy.class);
        device.run("install " + sampleApk().getPath());
        assertTrue(policy.isApplicationInstalled(SampleApk.PACKAGE));
        PolicyDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(ApplicationInstallationInfoManager.class).getManagedInstalledList().contains(SampleApk.PACKAGE);
            }
        });
        device.run("__list_managed_apps");
        assertTrue(device.awaitNotice(CUSTOM_MESSAGE).contains(SampleApk.PACKAGE));

        device.run("home_shortcut /add -pkg " + SampleApk.PACKAGE);
        device.run("home_shortcut /del -pkg " + SampleApk.PACKAGE);
        device.run("home_shortcut /del -pkg " + SampleApk.PACKAGE);
        assertEquals(application().getString(R.string.str_error_removing_shortcut, SampleApk.PACKAGE),
                device.awaitNotice(CUSTOM_MESSAGE));
        device.run("uninstall " + SampleApk.PACKAGE);
        assertFalse(policy.isApplicationInstalled(SampleApk.PACKAGE));
        assertFalse("nothing is left to uninstall", get(CommandExecutor.class)
                .execute(get(ScriptParser.class).parse("uninstall " + SampleApk.PACKAGE), null).isSuccessful());
    }
}
