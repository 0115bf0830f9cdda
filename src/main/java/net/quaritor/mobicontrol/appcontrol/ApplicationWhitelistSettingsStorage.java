package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/**
 * Application whitelist blocked list settings stored.
 */
public class ApplicationWhitelistSettingsStorage {

	@VisibleForTesting
	static final String SECTION_BLOCKED = "PRCBlockedList";

	@VisibleForTesting
	static final StorageKey KEY_BLOCKED_COUNT =
			StorageKey.forSectionAndKey(SECTION_BLOCKED, "Count");

	@VisibleForTesting
	static final StorageKey KEY_BLOCKED =
			StorageKey.forSectionAndKey(SECTION_BLOCKED, "Package");

	private final SettingsStorage settingsStorage;

	@Inject
	public ApplicationWhitelistSettingsStorage(@NotNull SettingsStorage settingsStorage) {
		this.settingsStorage = settingsStorage;
	}

	/**
	 * Delete blocked section from storage.
	 */
	public void clearBlockedSection() {
		settingsStorage.deleteSection(SECTION_BLOCKED);
	}

	/**
	 * Get current list of blocked apps.
	 *
	 * @return blocked apps
	 */
	public Collection<String> getBlockedApps() {
		Collection<String> apps = new ArrayList<String>();
		// A missing count reads as 0 and gives an empty list. Missing or non-string entries below
		// the count are skipped, so the result can be shorter than the count.
		int count = settingsStorage.getValue(KEY_BLOCKED_COUNT).getInteger().or(0);
		for (int i = 0; i < count; i++) {
			String packageName = settingsStorage.getValue(KEY_BLOCKED.at(i)).getString().orNull();
			if (packageName != null) {
				apps.add(packageName);
			}
		}

		return apps;
	}

	/**
	 * Merge new blocked settings with previously stored blocked applications list.
	 *
	 * @param blockedApps blocked applications
	 */
	public synchronized void updateBlockedApps(final Collection<String> blockedApps) {
		// The set removes duplicates and does not keep the stored order. The method is
		// synchronized so read, merge and write stay together for calls on this instance.
		final Set<String> mergedBlockedApps = new HashSet<String>(blockedApps);
		mergedBlockedApps.addAll(getBlockedApps());
		storeBlockedApps(mergedBlockedApps);
	}

	/**
	 * Add newly blocked app into storage
	 * @param packageName application name to block
	 */
	public void addBlockedApp(final String packageName) {
		updateBlockedApps(Arrays.asList(packageName));
	}

	private void storeBlockedApps(Collection<String> blockedApps) {
		// The section is cleared first so that entries left over from a longer earlier list are
		// removed. For example, with 5 stored and 3 new, indexes 3 and 4 would otherwise remain.
		clearBlockedSection();
		settingsStorage.setValue(KEY_BLOCKED_COUNT, StorageValue.fromInt(blockedApps.size()));

		int index = 0;
		for (final String packageName : blockedApps) {
			settingsStorage.setValue(KEY_BLOCKED.at(index), StorageValue.fromString(packageName));
			index++;
		}
	}

	/**
	 * Check that whitelist is enabled.
	 *
	 * @return true if enabled
	 */
	public boolean isWhiteListEnabled() {
		// Counts as enabled only when at least one blocked app is recorded. A missing or zero
		// count gives false.
		return settingsStorage.getValue(KEY_BLOCKED_COUNT).getInteger().or(0) > 0;
	}

}
