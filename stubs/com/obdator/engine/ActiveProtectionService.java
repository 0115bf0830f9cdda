package com.obdator.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Stand-in for the engine SDK's protection service (com.obdator, outside code): runs the shields
 * that ActiveProtection switches on: the execution shield, the file system shield, and the install
 * shield, which scans each package added.
 */
public class ActiveProtectionService extends Service {
    private ExecutionShield executionShield;
    private FileSystemShield fileSystemShield;
    private BroadcastReceiver installShield;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        stopShields();
        if (AppPreferencesEngine.getBooleanPreference(this, ActiveProtection.PREF_SHIELDS_MASTER)) {
            if (AppPreferencesEngine.getBooleanPreference(this, ActiveProtection.PREF_SHIELDS_EXECUTION)) {
                executionShield = new ExecutionShield(this);
                executionShield.start();
            }
            if (AppPreferencesEngine.getBooleanPreference(this, ActiveProtection.PREF_SHIELDS_FILESYSTEM)) {
                fileSystemShield = new FileSystemShield(this);
                fileSystemShield.start();
            }
            if (AppPreferencesEngine.getBooleanPreference(this, ActiveProtection.PREF_SHIELDS_INSTALL)) {
                installShield = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent added) {
                        final String packageName = added.getData().getSchemeSpecificPart();
                        ActiveProtection.tellListenersAboutInstallShieldScan(context, packageName, label(packageName));
                    }
                };
                final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                registerReceiver(installShield, filter);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopShields();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private String label(final String packageName) {
        try {
            return String.valueOf(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0)));
        } catch (final PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private void stopShields() {
        if (executionShield != null) {
            executionShield.stop();
            executionShield = null;
        }
        if (fileSystemShield != null) {
            fileSystemShield.stop();
            fileSystemShield = null;
        }
        if (installShield != null) {
            unregisterReceiver(installShield);
            installShield = null;
        }
    }
}
