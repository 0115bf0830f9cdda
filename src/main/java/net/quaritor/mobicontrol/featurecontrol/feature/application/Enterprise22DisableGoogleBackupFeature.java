/*
 * Implements DisableGoogleBackup by changing backup in two places: the "backup_enabled" secure
 * setting and the system backup manager service. The constructor looks up the "backup" service
 * binder by name, converts it to the manager interface, and checks it with Assert.notNull.
 * setPreferenceEnabled writes the setting first and then calls the manager. A RemoteException from
 * the manager is logged and not rethrown, so the setting can differ from the service state.
 * isPreferenceEnabled reads only the setting, never the service.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.Manifest;
import android.app.backup.IBackupManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Provides device feature DisableGoogleBackup.
 */
@Permissions({ @Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Settings.Secure.class),
		@Permission(id = "android.permission.BACKUP", target = IBackupManager.class) })
@SuppressWarnings("AccessStaticViaInstance")
public class Enterprise22DisableGoogleBackupFeature extends SettingsPreferenceBaseFeature {

    private static final String TAG = Enterprise22DisableGoogleBackupFeature.class.getSimpleName();

    // Public so other code can refer to this feature's name.
    public static final String KEY = "DisableGoogleBackup";

	// Obtained once in the constructor and reused for every write.
	private final IBackupManager backupManager;

	/**
	 * Ctor.
	 *
	 * @param context
	 *            {@link Context}
	 * @param storage
	 *            settings storage
	 * @param toaster
	 *            toast notification
	 * @param logger custom logger
	 */
	@Inject
	public Enterprise22DisableGoogleBackupFeature(Context context, SettingsStorage storage, FeatureToaster toaster, Logger logger) {
		super(context, storage, KEY, toaster, logger, true);

		// asInterface wraps the raw binder returned by ServiceManager for the "backup" service.
		backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
		Assert.notNull(backupManager, "backupManager parameter can't be null.");
	}

	@Override
	protected void setPreferenceEnabled(Context context, boolean isEnabled) {

        // The setting is written before the manager call, so it is updated even when the manager
        // call fails.
        Settings.Secure.putInt(context.getContentResolver(), "backup_enabled", isEnabled ? 1 : 0);
		getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));

		// Pushes the same flag to the backup service.
		setBackupEnabled(isEnabled);
	}

	@Override
	protected boolean isPreferenceEnabled(Context context) {

		boolean isPreferenceEnabled = true;

		try {
            int settingValue = Settings.Secure.getInt(context.getContentResolver(), "backup_enabled");

			// Positive values read as on; for example, 1 gives true and 0 gives false.
			isPreferenceEnabled = (settingValue > 0);

		} catch (Settings.SettingNotFoundException e) {

			// A missing "backup_enabled" key reads as off, and the error is logged.
			isPreferenceEnabled = false;
			getLogger().error("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());

		}
		return isPreferenceEnabled;
	}

	@Override
	public String getToastMessage() {

		return getContext().getString(R.string.str_toast_disable_google_backup);

	}

	// Wraps the binder call so a RemoteException is logged instead of reaching
	// setPreferenceEnabled's caller.
	private void setBackupEnabled(boolean isEnabled) {

		try {

			backupManager.setBackupEnabled(isEnabled);

		} catch (RemoteException e) {

			getLogger().error("[%s] Failed disabling backup, err=%s", TAG, e);

		}

	}

}
