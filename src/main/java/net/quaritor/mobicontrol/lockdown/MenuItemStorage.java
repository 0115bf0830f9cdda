/*
 * Reads one numbered menu item's flag, name, image, icon id and program from a settings section
 * when constructed, and exposes them read-only.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.settings.SettingsStorageSection;

/**
 * MenuItem settings storage wrapper
 */
public class MenuItemStorage {
	public static final String MENU_FLAG = "MnuFlag";
	public static final String MENU_NUMBER = "MnuNm";
	public static final String MENU_IMAGE = "MnuImg";
	public static final String MENU_USER_APP_ICON = "MnuUseAppIcon";
	public static final String MENU_PROGRAM = "MnuPr";

	private final SettingsStorageSection section;

	private final int autolaunch;
	private final String name;
	private final String image;
	private final int iconId;
	private final String program;

	/**
	 * Returns the value read from the MnuPr key.
	 */
	public String getUri() {
		return program;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public int getIconId() {
		return iconId;
	}

	public SettingsStorageSection getSection() {
		return section;
	}

	/**
	 * Each key is a prefix plus the index, so index 3 reads MnuNm3, MnuImg3 and so on; missing
	 * integers become 0, a missing name becomes an empty string, and a missing image or program
	 * becomes null.
	 */
	public MenuItemStorage(final SettingsStorageSection section, final int index) {
		this.section = section;
		autolaunch = section.get(MENU_FLAG + index).getInteger().or(0);
		name = section.get(MENU_NUMBER + index).getString().or("");
		image = section.get(MENU_IMAGE + index).getString().orNull();
		iconId = section.get(MENU_USER_APP_ICON + index).getInteger().or(0);
		program = section.get(MENU_PROGRAM + index).getString().orNull();
	}

	public boolean shouldAutoLaunch() {
		return autolaunch != 0;
	}
}
