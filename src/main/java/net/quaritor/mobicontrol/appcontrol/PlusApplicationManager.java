/*
 * Wraps ActivityManagerAdapter to wipe application data and to check whether an application is
 * running. Any exception is logged and turned into false. createApplicationInfo combines package
 * information with the running check and the application's enabled flag.
 * removeManagedInfoForApplication does nothing and returns false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.ActivityManagerAdapter;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Application manager backed by the activity manager adapter.
 */
public class PlusApplicationManager extends BaseApplicationManager {

  private final ActivityManagerAdapter activityManager;

  @Inject
  public PlusApplicationManager(Context context, Logger logger, ActivityManagerAdapter activityManager) {
    super(context, logger);
    this.activityManager = activityManager;
  }

  @Override
  public boolean wipeApplicationData(String packageName) {
    boolean result = false;
    try {
      result = activityManager.wipeApplicationData(packageName);
    } catch (Exception e) {
      getLogger().error("wipeApplicationData failed", e);
    }

    return result;
  }

  @Override
  public boolean isApplicationRunning(String packageName) {
    boolean result = false;
    try {
      result = activityManager.getApplicationIsRunning(packageName);
    } catch (Exception e) {
      getLogger().error("isApplicationRunning failed", e);
    }

    return result;
  }

  @Override
  public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
    // Makes one adapter query per call, so an adapter failure makes the package show as not
    // running.
    return new ApplicationInfo(getAndroidPackageManager(), packageInfo,
        isApplicationRunning(packageInfo.packageName), packageInfo.applicationInfo.enabled);
  }
  
  @Override
	public boolean removeManagedInfoForApplication(final String packageName)
	{
		return false;
	}
}
