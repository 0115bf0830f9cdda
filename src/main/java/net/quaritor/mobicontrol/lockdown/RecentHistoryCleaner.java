/*
 * Holds the fully qualified names of KioskActivity and the RecentClear02 to RecentClear20
 * activities, and switches all of them on or off together through PackageManager component
 * settings. The list is fixed in the constructor, and enableLockdownActivities and
 * disableLockdownActivities walk it in insertion order. getCleaningIntent builds the intent that
 * opens RecentClear02.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear02;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear03;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear04;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear05;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear06;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear07;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear08;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear09;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear10;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear11;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear12;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear13;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear14;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear15;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear16;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear17;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear18;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear19;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear20;

import org.jetbrains.annotations.NotNull;

/**
 * Clear recent used applications by enabling and disabling lockdown activities
 */
public class RecentHistoryCleaner {
    private final PackageManager packageManager;
    private final String packageName;
    /**
     * Twenty names: KioskActivity plus nineteen RecentClear classes, all class names inside this
     * app's own package.
     */
    private final List<String> activitiesList;

    @Inject
    public RecentHistoryCleaner(@NotNull final Context context) {
        // The package name comes from the same context, so every component that is toggled belongs
        // to this application.
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();
        activitiesList = new ArrayList<String>();

        // RecentClearXXX activities used for recent applications list cleaning
        add(KioskActivity.class);

        add(RecentClear02.class);
        add(RecentClear03.class);
        add(RecentClear04.class);
        add(RecentClear05.class);
        add(RecentClear06.class);
        add(RecentClear07.class);
        add(RecentClear08.class);
        add(RecentClear09.class);
        add(RecentClear10.class);
        add(RecentClear11.class);
        add(RecentClear12.class);
        add(RecentClear13.class);
        add(RecentClear14.class);
        add(RecentClear15.class);
        add(RecentClear16.class);
        add(RecentClear17.class);
        add(RecentClear18.class);
        add(RecentClear19.class);
        add(RecentClear20.class);
    }

    /**
     * NEW_TASK lets the intent be started from a non-Activity context, and NO_ANIMATION suppresses
     * the transition; only RecentClear02 is targeted, not the other cleaner activities.
     */
    static Intent getCleaningIntent(final Context context) {
        final Intent intent = new Intent(context, RecentClear02.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Each call changes a persistent component setting; a disabled activity, KioskActivity
     * included, cannot be launched until enableLockdownActivities runs.
     */
    void disableLockdownActivities() {
        for (String activityName : activitiesList) {
            disableLockdownActivity(activityName);
        }
    }

    void enableLockdownActivities() {
        for (String activityName : activitiesList) {
            enableLockdownActivity(activityName);
        }
    }

    private void add(Class<? extends Activity> activityClass) {
        // The canonical name is stored because ComponentName needs the fully qualified class name.
        activitiesList.add(activityClass.getCanonicalName());
    }

    private void disableLockdownActivity(String activityName) {
        ComponentName cn = new ComponentName(packageName, activityName);
        // DONT_KILL_APP keeps this app's process running while its own components change state;
        // without it the system may kill the app.
        packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void enableLockdownActivity(String activityName) {
        ComponentName cn = new ComponentName(packageName, activityName);
        // Same call with the ENABLED state; it is issued even if the component is already enabled.
        packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
