package net.quaritor.mobicontrol.lockdown;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent's device as the lockdown tests set it up: device admin on, a stock home screen and the
 * apps the kiosk links open; and the waits for the work the agent does on its own threads.
 */
public final class KioskDevice {
    static final String LAUNCHER = "com.example.launcher";
    static final String MAIL = "com.example.mail";

    private static final List<Intent> started = new ArrayList<>();
    private static Object startedBy;

    private KioskDevice() {
    }

    /**
     * The user has made the agent a device administrator: the system tells its admin receiver.
     */
    public static void activateDeviceAdmin() {
        final Context context = application();
        final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policyManager).setActiveAdmin(new ComponentName(context, DeviceAdmin.class));
        new DeviceAdmin().onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
    }

    /**
     * An app with a launcher activity, and the stock home screen that is the default home.
     */
    static void installApps() {
        install(MAIL, MAIL + ".Inbox", new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
        shadowOf(application().getPackageManager()).addResolveInfoForIntent(homeIntent(), resolveInfo(LAUNCHER, LAUNCHER + ".Home"));
    }

    /**
     * The user picks the kiosk as the home screen: the stock home no longer answers HOME.
     */
    static void makeKioskTheHome() {
        shadowOf(application().getPackageManager()).removeResolveInfosForIntent(homeIntent(), LAUNCHER);
    }

    /**
     * An app that views files of the type.
     */
    static void installViewer(final String mimeType) {
        shadowOf(application().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType(mimeType),
                resolveInfo("com.example.viewer", "com.example.viewer.View"));
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private static void install(final String packageName, final String activity, final IntentFilter filter, final String category) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(application().getPackageManager()).installPackage(info);
        filter.addCategory(category);
        final ComponentName component = new ComponentName(packageName, activity);
        shadowOf(application().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(application().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static ResolveInfo resolveInfo(final String packageName, final String activity) {
        final ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = activity;
        resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.activityInfo.applicationInfo.packageName = packageName;
        return resolveInfo;
    }

    static File kioskFile(final String name, final String content) throws IOException {
        final File file = new File(get(Environment.class).getAppDataKioskFolder(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static Intent awaitStarted(final Class<? extends Activity> activity) throws Exception {
        return awaitStarted(activity.getName());
    }

    /**
     * The next start of the kiosk that brings it the menu page.
     */
    static Intent awaitMenu() throws Exception {
        return awaitStarted(KioskActivity.class.getName(), "MENU_HTML");
    }

    static Intent awaitStarted(final String activity) throws Exception {
        return awaitStarted(activity, null);
    }

    /**
     * The first activity of the class (with the extra, if one is named) the agent started and no
     * test took yet; waits for it.
     */
    static Intent awaitStarted(final String activity, final String extra) throws Exception {
        final Intent[] found = new Intent[1];
        AgentDevice.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (final Intent intent : started()) {
                    if (intent.getComponent() != null && activity.equals(intent.getComponent().getClassName())
                            && (extra == null || intent.hasExtra(extra))) {
                        started.remove(intent);
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * The activities started and not taken yet, oldest first (Robolectric hands out the newest).
     */
    static List<Intent> started() {
        if (startedBy != application()) {
            startedBy = application();
            started.clear();
        }
        final List<Intent> newest = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
            newest.add(0, intent);
        }
        started.addAll(newest);
        return new ArrayList<>(started);
    }
}
