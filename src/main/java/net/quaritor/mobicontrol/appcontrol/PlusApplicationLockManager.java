package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Every method does nothing and reports nothing, so callers cannot tell that a request was
 * ignored.
 */
public class PlusApplicationLockManager implements ApplicationLockManager {

	@Override
	public void enableApplicationInstallation(@NotNull final String packageName) {
		//Application lock is not supported.
	}

	@Override
	public void disableApplicationInstallation(@NotNull final String packageName) {
		//Application lock is not supported.
	}

	@Override
	public void enableApplicationUninstallation(@NotNull final String packageName) {
		//Application lock is not supported.
	}

	@Override
	public void disableApplicationUninstallation(@NotNull final String packageName) {
		//Application lock is not supported.
	}
}
