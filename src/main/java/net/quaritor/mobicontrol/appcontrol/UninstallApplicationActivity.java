/*
 * Activity that asks the user to uninstall one package and tidies up the pending uninstall
 * request. Its fields are injected in onCreate. It reads the package name from the intent extra
 * "packageName" and launches the system delete screen if the package is still installed. Otherwise
 * it clears the request and closes at once. When the delete screen returns, the installation is
 * checked again, and the request is cleared only if the package is gone. The result code is logged
 * but not used for that decision.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;

public class UninstallApplicationActivity extends Activity {
	/**
	 * Set in onCreate and reused by onActivityResult and isApplicationInstalled.
	 */
	private String packageName;

	@Inject
	private Logger logger;

	@Inject
	private GenericProgramControlProcessor programControlProcessor;

	@Inject
	private ApplicationInstallationService applicationInstallationService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The injected fields are null until this call, so it has to come before the logger is
		// first used below.
		BaseApplication
				.getInjector()
				.injectMembers(this);

		logger.debug("[UninstallApplicationActivity][onCreate] - begin");

		final Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras with a "packageName" entry.
		packageName = extras.getString("packageName");

		if (isApplicationInstalled()) {
			final Uri packageUri = Uri.parse("package:" + packageName);
			final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

			// Request code 0 is not checked later; onActivityResult decides by re-checking whether
			// the package is installed.
			startActivityForResult(uninstallIntent, 0);
		} else {
			// Nothing to uninstall, so the pending request is cleared and the activity ends
			// without showing any UI.
			programControlProcessor.cleanupUninstallationRequest(packageName);
			finish();
		}

		logger.debug("[UninstallApplicationActivity][onCreate] - end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("[UninstallApplicationActivity][onActivityResult] - begin - resultCode: %s", resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed uninstall leaves the package installed and the request in place.
		if (isApplicationInstalled()) {
			logger.debug("[UninstallApplicationActivity][onActivityResult] - application '%s' was not uninstalled", packageName);
		} else {
			logger.debug("[UninstallApplicationActivity][onActivityResult] - application '%s' was uninstalled", packageName);
			programControlProcessor.cleanupUninstallationRequest(packageName);
		}

		finish();
	}

	private boolean isApplicationInstalled() {
		boolean result = false;

		try {
			// When the check throws, the exception is logged and false is returned, so the package
			// is treated as uninstalled and its request is cleared.
			result = applicationInstallationService.isApplicationInstalled(packageName);
		} catch (ApplicationServiceException e) {
			logger.debug("[UninstallApplicationActivity][isApplicationInstalled] - failed to check if application installed" + packageName, e);
		}

		return result;
	}
}
