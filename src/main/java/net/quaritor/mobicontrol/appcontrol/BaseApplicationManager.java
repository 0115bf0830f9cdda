/*
 * Base for application managers built on the Android PackageManager and ActivityManager, both
 * taken from the context once at construction. It lists installed packages and splits them by the
 * FLAG_SYSTEM bit. It checks running processes and the top task, and it finds home-screen
 * launchers other than the current package. Subclasses supply createApplicationInfo, which turns a
 * PackageInfo into the app's own ApplicationInfo for the two info queries.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

@Permission(id = "android.permission.CHANGE_COMPONENT_ENABLED_STATE", target = PackageManager.class)
public abstract class BaseApplicationManager implements ApplicationManager {
	
	@VisibleForTesting
	static final String PACKAGE_NAME_PREFIX = "net.quaritor.";
	
	private final Context context;
	private final Logger logger;
	private final PackageManager androidPackageManager;
	private final ActivityManager androidActivityManager;
	/**
	 * Starts as the context's own package name. Subclasses may replace it through
	 * setCurrentPackageName, and this changes which launchers getNonSotiLaunchers leaves out.
	 */
	private String currentPackageName;
	
	@SuppressWarnings("PMD.NonThreadSafeSingleton")
	protected BaseApplicationManager(@NotNull final Context context, @NotNull final Logger logger) {
		super();
		
		this.context = context;
		this.logger = logger;
		this.androidPackageManager = context.getPackageManager();
		this.androidActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.currentPackageName = this.context.getPackageName();
	}
	
	@Override
	public List<String> getInstalledPrograms() {
		final List<PackageInfo> apps = PackageManagerHelper.getInstalledPackages(getAndroidPackageManager(), logger);
		final List<String> result = new ArrayList<String>(apps.size());
		for (final PackageInfo app : apps) {
			// A zero result of the FLAG_SYSTEM mask marks a user-installed package, and packages
			// with a null name are dropped. For example, flags of 0x81 include the system bit and
			// are excluded.
			if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (app.packageName != null) {
					result.add(app.packageName);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public List<String> getInstalledSystemPrograms() {
		final List<PackageInfo> apps = PackageManagerHelper.getInstalledPackages(getAndroidPackageManager(), logger);
		final List<String> result = new ArrayList<String>();
		for (final PackageInfo app : apps) {
			// This is the inverse filter of getInstalledPrograms: only packages with the
			// FLAG_SYSTEM bit set and a non-null name are kept.
			if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0 && app.packageName != null) {
				result.add(app.packageName);
			}
		}
		return result;
	}
	
	@Override
	public void startDefaultPackageActivity(final String packageName) {
		final Intent launchIntent = getAndroidPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launchable activity yields a null intent, and then nothing is
		// started and no error is reported.
		if (launchIntent != null) {
			getContext().startActivity(launchIntent);
		}
	}

	@Override
	public boolean isApplicationRunning(final String packageName) {
		final List<ActivityManager.RunningAppProcessInfo> apps = androidActivityManager.getRunningAppProcesses();
		for (final ActivityManager.RunningAppProcessInfo app: apps) {
			// The comparison is against the process name, so a package running only in a
			// differently named process is not found.
			if (app.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean anyForegroundActivities(final Context context, final List<String> activityDescrs) {
		// Only the single top task is examined. Each descriptor must match the text of
		// topActivity.toString(), ignoring case.
		final List<ActivityManager.RunningTaskInfo> runningTasks = androidActivityManager.getRunningTasks(1);
		//noinspection SimplifiableIfStatement
		if (runningTasks != null && !runningTasks.isEmpty()) {
			final String topActivity = runningTasks.get(0).topActivity.toString();
			logger.debug("[%s][anyForegroundActivities] current top activity: [%s]", getClass(), topActivity);
			return FIterable.of(activityDescrs).any(new F<Boolean, String>() {
				@Override
				public Boolean f(final String s) {
					return s.equalsIgnoreCase(topActivity);
				}
			});
		}
		
		return false;
	}
	
	@Override
	public ImmutableCollection<String> getNonSotiLaunchers() {
		getLogger().debug("getNonSotiLaunchers: current package name %s", getCurrentPackageName());
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Querying ACTION_MAIN with CATEGORY_HOME lists the activities that can act as the home
		// screen.
		final List<ResolveInfo> launcherApps = getAndroidPackageManager().queryIntentActivities(intent, 0);
		final List<String> result = new ArrayList<String>();
		for (final ResolveInfo info : launcherApps) {
			final String packageName = info.activityInfo.packageName;
			// This is a prefix match, so any package whose name starts with the current package
			// name is also left out. For example, "net.quaritor.mobicontrol" also excludes
			// "net.quaritor.mobicontrol.launcher".
			if ((packageName != null) && !packageName.startsWith(getCurrentPackageName())) {
				getLogger().debug("getNonSotiLaunchers: adding %s to the list..", packageName);
				result.add(packageName);
			}
		}
		// The result is an immutable copy, so callers cannot change the collected list.
		return ImmutableList.copyOf(result);
	}
	
	@Override
	public List<ApplicationInfo> getApplicationsInfo() {
		final List<PackageInfo> apps = PackageManagerHelper.getInstalledPackages(getAndroidPackageManager(), logger);
		final List<ApplicationInfo> result = new ArrayList<ApplicationInfo>(apps.size());
		for (final PackageInfo app : apps) {
			// The filter matches getInstalledPrograms, but without the null-name check, so every
			// non-system PackageInfo reaches createApplicationInfo.
			if ((app.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				result.add(createApplicationInfo(app));
			}
		}
		return result;
	}
	
	@Override
	public ApplicationInfo getApplicationInfo(final String packageName) {
		try {
			final PackageInfo packageInfo = androidPackageManager.getPackageInfo(packageName, 0);
			
			// A system package also falls through to the null return, so null means either not
			// found or a system package.
			if (packageInfo != null && (packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				return createApplicationInfo(packageInfo);
			}
			
		} catch (final PackageManager.NameNotFoundException exception) {
			//The exception is thrown when package not found and in this case we have to return null
			logger.warn("[BaseApplicationManager][getApplicationInfo] Package %s not found, %s", packageName, exception.getMessage());
		}
		
		return null;
	}
	
	protected abstract ApplicationInfo createApplicationInfo(final PackageInfo packageInfo);
	
	protected String getCurrentPackageName() {
		return currentPackageName;
	}
	
	protected void setCurrentPackageName(final String packageName) {
		this.currentPackageName = packageName;
	}
	
	protected Logger getLogger() {
		return logger;
	}
	
	protected Context getContext() {
		return this.context;
	}
	
	protected PackageManager getAndroidPackageManager() {
		return this.androidPackageManager;
	}
	
}
