/*
 * Shared base for SIM snapshot items, holding the telephony source for subclasses and a content
 * resolver used only for the airplane-mode lookup.
 */
package net.quaritor.mobicontrol.snapshot;

import android.content.ContentResolver;
import android.provider.Settings;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;

public abstract class SimCardSnapshotItem implements SnapshotItem {
	private final TelephonyInfo telephonyInfo;
	private final ContentResolver contentResolver;
	
	public SimCardSnapshotItem(final TelephonyInfo telephonyInfo, final ContentResolver contentResolver) {
		this.telephonyInfo = telephonyInfo;
		this.contentResolver = contentResolver;
	}

	public TelephonyInfo getTelephonyInfo() {
		return telephonyInfo;
	}
	
	/**
	 * Checks whether the device is in airplane mode.
	 */
	protected boolean isInAirplaneMode() {
		// Reads the airplane_mode_on setting, treating a missing value as 0, so any nonzero value
		// means airplane mode.
		return Settings.System.getInt(contentResolver, "airplane_mode_on", 0) != 0;
	}
}
