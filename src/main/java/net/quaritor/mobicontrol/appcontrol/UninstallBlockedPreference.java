/*
 * Package-private named list preference for uninstall blocks; it only passes its fixed name to
 * BaseListedItemsPreference.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;

import org.jetbrains.annotations.NotNull;

class UninstallBlockedPreference extends BaseListedItemsPreference {
	/**
	 * Visible to tests at package level; distinct from the permanent-blocks preference name.
	 */
	@VisibleForTesting
	static final String PREFERENCE_NAME = "MdmUninstallBlocks";

	@Inject
	UninstallBlockedPreference(@NotNull Context ctx) {
		super(ctx, PREFERENCE_NAME);
	}

}
