/*
 * Reads the lock screen overlay settings from SettingsStorage, one key per value, all in the
 * "LockscreenOverlay" section. Each reader fetches its key and falls back to an empty string or to
 * 0 when no value is present, so callers can treat an empty string as unset.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class LockscreenOverlayStorage {
	/**
	 * This section name is shared by every key below. The keys are package-visible, so other
	 * classes in this package can refer to the same keys.
	 */
	static final String SECTION = "LockscreenOverlay";
	static final StorageKey WALLPAPER_PATH = StorageKey.forSectionAndKey(SECTION, "WallpaperPath");

	static final StorageKey EMERGENCY_PHONE = StorageKey.forSectionAndKey(SECTION, "EmergencyPhone");
	static final StorageKey EMERGENCY_TITLE = StorageKey.forSectionAndKey(SECTION, "EmergencyTitle");
	static final StorageKey EMERGENCY_ICON_PATH = StorageKey.forSectionAndKey(SECTION, "EmergencyIconPath");
	static final StorageKey EMERGENCY_ICON_TOP = StorageKey.forSectionAndKey(SECTION, "EmergencyIconTop");
	static final StorageKey EMERGENCY_ICON_BOTTOM = StorageKey.forSectionAndKey(SECTION, "EmergencyIconBottom");
	static final StorageKey EMERGENCY_ICON_GRAVITY = StorageKey.forSectionAndKey(SECTION, "EmergencyIconGravity");

	static final StorageKey ENTERPRISE_NAME = StorageKey.forSectionAndKey(SECTION, "EnterpriseName");
	static final StorageKey ENTERPRISE_LOGO = StorageKey.forSectionAndKey(SECTION, "EnterpriseLogo");
	static final StorageKey ENTERPRISE_ADDRESS = StorageKey.forSectionAndKey(SECTION, "EnterpriseAddress");
	static final StorageKey ENTERPRISE_PHONE = StorageKey.forSectionAndKey(SECTION, "EnterprisePhone");

	private final SettingsStorage storage;

	@Inject
	public LockscreenOverlayStorage(final SettingsStorage storage) {
		this.storage = storage;
	}

	public String readWallpaperPath() {
		// An absent wallpaper path reads as "", which the overlay processor takes as a request to
		// reset the wallpaper.
		return storage.getValue(WALLPAPER_PATH).getString().or("");
	}

	public String readEmergencyPhone() {
		// An empty emergency phone makes the overlay processor remove the emergency entry,
		// whatever the title, icon and positions hold.
		return storage.getValue(EMERGENCY_PHONE).getString().or("");
	}

	public String readEmergencyTitle() {
		return storage.getValue(EMERGENCY_TITLE).getString().or("");
	}

	public String readEmergencyIconPath() {
		return storage.getValue(EMERGENCY_ICON_PATH).getString().or("");
	}

	public int readEmergencyIconTop() {
		// A missing top position reads as 0, and the overlay processor passes it on unchanged as
		// the icon position.
		return storage.getValue(EMERGENCY_ICON_TOP).getInteger().or(0);
	}

	public int readEmergencyIconBottom() {
		return storage.getValue(EMERGENCY_ICON_BOTTOM).getInteger().or(0);
	}

	public int readEmergencyIconGravity() {
		// As with the positions, a missing gravity becomes 0 instead of causing a failure.
		return storage.getValue(EMERGENCY_ICON_GRAVITY).getInteger().or(0);
	}

	public String readEnterpriseName() {
		// When the enterprise name and logo are both empty, the overlay processor resets the
		// overlay instead of configuring it.
		return storage.getValue(ENTERPRISE_NAME).getString().or("");
	}

	public String readEnterpriseLogo() {
		return storage.getValue(ENTERPRISE_LOGO).getString().or("");
	}

	public String readEnterpriseAddress() {
		return storage.getValue(ENTERPRISE_ADDRESS).getString().or("");
	}

	public String readEnterprisePhone() {
		return storage.getValue(ENTERPRISE_PHONE).getString().or("");
	}
}
