/*
 * Reads and writes lockdown settings in three storage sections: the kiosk section, the Speed
 * section, and the local section. The kiosk section holds the general profile, on/off state,
 * display options and web options; the Speed section holds speed-triggered lockdown; the local
 * section holds the launcher list and the current profile id. Getters fall back to a fixed default
 * when a value is absent. The two profile loaders share one menu-item reader that walks entries
 * counted by MnuNum. The speed loader converts the stored knot threshold into meters per second
 * and start/end times into seconds. setLockdownEnabled also wakes threads waiting on this
 * instance's monitor.
 */
package net.quaritor.mobicontrol.lockdown;

import android.text.TextUtils;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton scope gives all injectees one instance, so waiters and setLockdownEnabled share the
 * same monitor.
 */
@Singleton
public class LockdownStorage {
    public static final String SECTION_KIOSK = "kiosk";

	@VisibleForTesting
	public static final String LOCKDOWN_LOCAL_SECTION = "LockdownLocal";

	/**
	 * Storage section that holds lockdown speed parameters.
     */
    @VisibleForTesting
    static final String SPEED_SECTION = "Speed";

    /**
     * Launcher package names, stored as one serialized String array.
     */
    @VisibleForTesting
    static final StorageKey LAUNCHERS_KEY = StorageKey.forSectionAndKey(LOCKDOWN_LOCAL_SECTION, "Launchers");
    /**
     * Id of the active profile; read back with 2 as the fallback.
     */
    @VisibleForTesting
    static final StorageKey CURRENT_PROFILE = StorageKey.forSectionAndKey(LOCKDOWN_LOCAL_SECTION, "currentProfile");
    /**
     * The on/off flag lives in the kiosk section, so clean() clears it along with the kiosk
     * settings.
     */
    @VisibleForTesting
    static final StorageKey LOCKDOWN_STATE = StorageKey.forSectionAndKey(SECTION_KIOSK, "Enabled");
    @VisibleForTesting
    static final StorageKey SPEED_LOCKDOWN_ENABLED = StorageKey.forSectionAndKey(SPEED_SECTION, "Enabled");
	private static final StorageKey HIDE_SYSTEM_BAR = StorageKey.forSectionAndKey(SECTION_KIOSK, "HideSystemBar");
	private static final StorageKey DISABLE_STATUS_BAR_EXPANSION = StorageKey.forSectionAndKey(SECTION_KIOSK, "DisableStatusBarExpansion");
	private static final StorageKey DISABLE_SETTINGS_CHANGES = StorageKey.forSectionAndKey(SECTION_KIOSK, "DisableSettingsChanges");
	private static final StorageKey IS_FULL_SCREEN = StorageKey.forSectionAndKey(SECTION_KIOSK, "useFullscreen");
	private static final StorageKey FULL_LOCKDOWN_ORIENTATION = StorageKey.forSectionAndKey(SECTION_KIOSK, "orientation");

	@VisibleForTesting
	static final StorageKey KIOSK_WEB_SAVE_FORM_DATA = StorageKey.forSectionAndKey(SECTION_KIOSK, "SaveFormData");
	@VisibleForTesting
	static final StorageKey KIOSK_WEB_SAVE_PASSWORDS = StorageKey.forSectionAndKey(SECTION_KIOSK, "SavePasswords");
	@VisibleForTesting
	static final StorageKey KIOSK_WEB_LOCATION_ENABLED = StorageKey.forSectionAndKey(SECTION_KIOSK, "LocationEnabled");

    @VisibleForTesting
    static final String SPEED_ENABLED = "Enabled";
    private static final String SPEED_THRESHOLD = "Threshold";
    private static final String SPEED_ENGAGE = "Engage";
    private static final String SPEED_DISENGAGE = "Disengage";
    private static final String SPEED_STARTTIME = "StartTime";
    private static final String SPEED_ENDTIME = "EndTime";
    private static final String SPEED_STATE = "CurrentState";
    private static final String SPEED_ENGAGE_SCRIPT = "ScriptFile";
    private static final String SPEED_DISENGAGE_SCRIPT = "ScriptDisengageFile";

    /**
	 * Coefficient to convert units for measuring speed<br>
	 * 1 meter per second = 1.9438444 knots
	 */
	private static final float NAUTICAL_MILES_COEF = 1.9438444f;

    /**
	 * Start index of the minutes in a "hh:mm" time value.
     */
	public static final int MINUTES_BEGIN = 3;

    /**
	 * End index of the minutes in a "hh:mm" time value.
     */
	public static final int MINUTES_END = 5;

	/**
	 * Count of menu entries in a section; loadMenuItems reads indexes 0 to count minus 1.
	 */
	private static final String MENU_COUNT = "MnuNum";
	/**
	 * When the key is absent, status bar expansion is disabled by default. The other three kiosk
	 * display flags default to false.
	 */
	public static final boolean DEFAULT_VALUE_STATUS_BAR_EXPANSION = true;
	public static final boolean DEFAULT_VALUE_HIDE_SYSTEM_BAR = false;
	public static final boolean DEFAULT_VALUE_DISABLE_SETTINGS_CHANGES = false;
	public static final boolean DEFAULT_VALUE_FULL_SCREEN = false;

	private final SettingsStorage settingsStorage;
	private final Environment environment;

	@Inject
	public LockdownStorage (final SettingsStorage settingsStorage, final Environment environment) {
		this.settingsStorage = settingsStorage;
		this.environment = environment;
	}

	/**
	 * Stores only the profile's integer id, not the profile; a null profile throws
	 * NullPointerException at getId.
	 */
	public void setCurrentProfile(final LockdownProfile lockdownProfile) {
        settingsStorage.setValue(CURRENT_PROFILE, StorageValue.fromInt(
                lockdownProfile.getId()));
	}

	public boolean isSpeedLockdownEnabled() {
		return settingsStorage.getValue(SPEED_LOCKDOWN_ENABLED).getBoolean().or(false);
	}

	public ImmutableCollection<String> getLaunchers() {
		// An absent key yields an empty array, so callers get an empty immutable list rather than
		// null.
		String[] valueArray = settingsStorage.getValue(LAUNCHERS_KEY).getStorageValueSerializable(String[].class)
				.or(new String[0]);

		return ImmutableList.copyOf(valueArray);
	}

	public void setLaunchers(final List<String> value) {
        // Converted to an array because the value is stored in serialized array form, matching
        // what getLaunchers reads back.
        String[] valueArray = value.toArray(new String[value.size()]);
        settingsStorage.setValue(LAUNCHERS_KEY, StorageValue.fromStorageValueSerializable(valueArray));
    }

	public boolean isLockdownEnabled() {
		return settingsStorage.getValue(LOCKDOWN_STATE).getBoolean().or(false);
	}

	public void setLockdownEnabled(final boolean value) {
		settingsStorage.setValue(LOCKDOWN_STATE, StorageValue.fromBoolean(value));

		// The value is written first, then any thread in wait() on this object is woken to re-read
		// it. notifyAll must be inside synchronized(this) or it throws
		// IllegalMonitorStateException.
		synchronized (this) {
			notifyAll();
        }
	}

	public boolean isKioskSectionExists() {
		SettingsStorageSection kioskSection = settingsStorage.getSection(SECTION_KIOSK);

		// True as soon as the kiosk section holds any key; an empty section gives false.
		return kioskSection.size() != 0;
	}

	@Nullable
	public int getCurrentProfileId() {
		// Defaults to profile id 2 when nothing was stored.
		return settingsStorage.getValue(CURRENT_PROFILE).getInteger().or(2);
	}

	public boolean shouldHideSystemBar() {
		return settingsStorage.getValue(HIDE_SYSTEM_BAR).getBoolean().or(DEFAULT_VALUE_HIDE_SYSTEM_BAR);
	}

	public boolean shouldDisableStatusBarExpansion() {
		return settingsStorage.getValue(DISABLE_STATUS_BAR_EXPANSION).getBoolean().or(DEFAULT_VALUE_STATUS_BAR_EXPANSION);
	}

	public boolean shouldDisableSettingsChanges() {
		return settingsStorage.getValue(DISABLE_SETTINGS_CHANGES).getBoolean().or(DEFAULT_VALUE_DISABLE_SETTINGS_CHANGES);
	}

	public boolean shouldRunInFullScreen() {
		return settingsStorage.getValue(IS_FULL_SCREEN).getBoolean().or(DEFAULT_VALUE_FULL_SCREEN);
	}

	public String getKioskOrientation() {
		// Defaults to the string "unspecified" when no orientation is stored.
		return settingsStorage.getValue(FULL_LOCKDOWN_ORIENTATION).getString().or("unspecified");
	}

	public boolean shouldSafeFormData() {
		// This and the next two web options default to true when absent.
		return settingsStorage.getValue(KIOSK_WEB_SAVE_FORM_DATA).getBoolean().or(true);
	}

	public boolean shouldSafePasswords() {
		return settingsStorage.getValue(KIOSK_WEB_SAVE_PASSWORDS).getBoolean().or(true);
	}

	public boolean shouldAccessLocation() {
		return settingsStorage.getValue(KIOSK_WEB_LOCATION_ENABLED).getBoolean().or(true);
    }

    /**
     * Clean kiosk configuration.
     */
    public void clean() {
        // Deletes all three sections together, wiping lockdown state, speed settings, launchers
        // and the current profile id.
        settingsStorage.deleteSection(SECTION_KIOSK);
        settingsStorage.deleteSection(SPEED_SECTION);
        settingsStorage.deleteSection(LOCKDOWN_LOCAL_SECTION);
    }

    LockdownGeneralProfile loadGeneralLockdownProfile() {
		// Menu items come from the kiosk section; the environment's kiosk data folder is passed
		// along to the profile.
		final SettingsStorageSection section = settingsStorage.getSection(SECTION_KIOSK);
        List<LockdownMenuItem> lockdownMenuItems = loadMenuItems(section);

		return new LockdownGeneralProfile(lockdownMenuItems, environment.getAppDataKioskFolder());
    }

    LockdownSpeedProfile loadSpeedLockdownProfile() {
		final SettingsStorageSection section = settingsStorage.getSection(SPEED_SECTION);

		// Each speed field has a fallback: false, threshold 0, engage/disengage/state 0, times 0
		// seconds, and scripts null.
		boolean isEnabled = section.get(SPEED_ENABLED).getBoolean().or(false);

        // The threshold is stored as a string in knots and converted, e.g. "10" gives 10 /
        // 1.9438444 ≈ 5.14 m/s. A non-numeric string throws NumberFormatException.
        float speedThreshold = getSpeedInMetersPerSecond(section.get(SPEED_THRESHOLD).getString().or("0"));

        int engage = section.get(SPEED_ENGAGE).getInteger().or(0);
        int disengage = section.get(SPEED_DISENGAGE).getInteger().or(0);
        int startTime = getTimeFromSettings(section.get(SPEED_STARTTIME));
        int endTime = getTimeFromSettings(section.get(SPEED_ENDTIME));
        int currentState = section.get(SPEED_STATE).getInteger().or(0);

        String engageScript = section.get(SPEED_ENGAGE_SCRIPT).getString().orNull();
        String disengageScript = section.get(SPEED_DISENGAGE_SCRIPT).getString().orNull();

        // The speed profile reads its own menu items from the Speed section's MnuNum count,
        // separate from the kiosk section's.
        List<LockdownMenuItem> lockdownMenuItems = loadMenuItems(section);

		return new LockdownSpeedProfile(lockdownMenuItems, environment.getAppDataKioskFolder(),
                isEnabled, speedThreshold, engage,
                disengage, startTime, endTime,
				currentState, engageScript, disengageScript);
    }

	private static List<LockdownMenuItem> loadMenuItems(SettingsStorageSection section) {
		final List<LockdownMenuItem> lockdownMenuItems = new ArrayList<>();

		int menuItemCount = section.get(MENU_COUNT).getInteger().or(0);
        // A zero or absent count yields an empty list. Each index i is read through a
        // MenuItemStorage for that section and index.
        for (int i = 0; i < menuItemCount; i++) {
            final MenuItemStorage item = new MenuItemStorage(section, i);
			final LockdownMenuItem lockdownMenuItem =
                    LockdownMenuItem.newItem(item.getName(), item.getUri(), item.getImage(), item.shouldAutoLaunch());
            lockdownMenuItems.add(lockdownMenuItem);
        }

		return lockdownMenuItems;
    }

    private static float getSpeedInMetersPerSecond(final String nauticalMiles) {
        return Float.valueOf(nauticalMiles) / NAUTICAL_MILES_COEF;
    }

	/**
	 * Gets time in seconds.
	 * 
	 * @param value
	 *            Time value in format "hh:mm" or in seconds
	 * @return time in seconds.
     */
	private static int getTimeFromSettings(StorageValue value) {
		// A null or empty stored string gives 0 seconds.
		int seconds = 0;
		String val = value.getString().orNull();
		if (!TextUtils.isEmpty(val)) {
			// A colon selects the hh:mm branch, which reads fixed positions, so hours and minutes
			// must each be two digits. Example: "07:30" gives hours 7 and minutes 30, passed to
			// DateTimeUtils.getSeconds(7, 30, 0).
			if (val.indexOf(':') != -1) {
				int hours = Integer.parseInt(val.substring(0, 2));
				int minutes = Integer.parseInt(val.substring(MINUTES_BEGIN, MINUTES_END));
				seconds = DateTimeUtils.getSeconds(hours, minutes, 0);
			}
			else
				seconds = Integer.parseInt(val);
		}
		return seconds;
	}

	public void setOrientation(@NotNull final String value) {
		// Overwrites the value that getKioskOrientation reads back.
		settingsStorage.setValue(FULL_LOCKDOWN_ORIENTATION, StorageValue.fromString(value));
	}
}
