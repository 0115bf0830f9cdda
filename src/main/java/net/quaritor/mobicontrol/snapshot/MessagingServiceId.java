/*
 * Adds the messaging service id stored under GcmHelper.FULL_MSG_SERVICE_NAME in settings storage
 * to full snapshots, under the key "MsgServiceID".
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.gcm.GcmHelper;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} used to add the stored messaging service id to snapshot.
 */
public class MessagingServiceId implements SnapshotItem {
	public static final String NAME = "MsgServiceID";

	private final SettingsStorage storage;

	@Inject
	public MessagingServiceId(SettingsStorage storage) {
		this.storage = storage;
	}

	@Override
	public void add(KeyValueString items) {
		// When no value is stored, the default "-2" is used, so the key is still written; only a
		// stored empty string causes it to be omitted.
		String value = storage.getValue(GcmHelper.FULL_MSG_SERVICE_NAME).getString().or(String.valueOf(-2));
		if (!TextUtils.isEmpty(value)) {
			items.addString(NAME, value);
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
