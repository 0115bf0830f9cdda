package net.quaritor.mobicontrol.core;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Binds the application context and the framework services that the code injects.
 */
@Id("android")
public class AndroidModule extends AbstractModule {
    private final Context context;

    public AndroidModule(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        bind(Context.class).toInstance(context);
    }

    @Provides
    PackageManager providePackageManager() {
        return context.getPackageManager();
    }

    @Provides
    LocalBroadcastManager provideLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(context);
    }

    @Provides
    AlarmManager provideAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    ActivityManager provideActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    NotificationManager provideNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    DevicePolicyManager provideDevicePolicyManager() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
