/*
 * Base for installation managers that answers whether a package is installed by asking the Android
 * PackageManager. It also hands subclasses its context and logger.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseApplicationInstallationManager implements ApplicationInstallationManager {
	
	private final Context context;
	private final Logger logger;
	
	protected BaseApplicationInstallationManager(@NotNull final Context context, @NotNull final Logger logger) {
		this.context = context;
		this.logger = logger;
	}

	@Override
	public boolean isApplicationInstalled(final String packageName) {
		boolean isInstalled = false;
		try {
			// The lookup uses flags of 0. NameNotFoundException means the package is absent, so
			// the result is false. Otherwise the result is true only when the returned name equals
			// the one asked for.
			final PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = pi.packageName.equals(packageName);
		} catch (final PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		
		return isInstalled;
	}
	
	@NotNull
	protected Logger getLogger() {
		return logger;
	}
	
	@NotNull
	protected Context getContext() {
		return context;
	}
}
