/*
 * Adds the SIM serial number under ICCID, using the airplane-mode check and telephony access
 * inherited from SimCardSnapshotItem; it is part of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SimCardSerialNumber extends SimCardSnapshotItem {
	public static final String NAME = "ICCID";

	/**
	 * Instantiates a new sim card serial number.
	 * 
	 * @param telephonyInfo
	 *            the telephony information
	 * @param context
	 *            the context
	 */
	@Inject
	public SimCardSerialNumber(final TelephonyInfo telephonyInfo, final Context context) {
		super(telephonyInfo, context.getContentResolver());
	}

	@Override
	public void add(final KeyValueString items) {
		boolean inAirplaneMode = isInAirplaneMode();
		// In airplane mode the ICCID key is skipped entirely rather than written empty; otherwise
		// a null or empty serial is sent as an empty string.
		if (!inAirplaneMode) {
			String value = getTelephonyInfo().getSimSerialNumber();
			if (TextUtils.isEmpty(value)) {
				value = "";
			}

			items.addString("ICCID", value);
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
