package net.quaritor.mobicontrol.snapshot;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * add the Subscriber id to the device information.
 * 
 */
public class SimCardSubscriberId extends SimCardSnapshotItem {
	public static final String NAME = "IMSINumber";

	/**
	 * Instantiates a new sim card subscriber id.
	 * 
	 * @param telephonyInfo
	 *            the telephony information
	 * @param context 
	 *            the context
	 */
	@Inject
	public SimCardSubscriberId(final TelephonyInfo telephonyInfo, final Context context) {
		super(telephonyInfo, context.getContentResolver());
	}

	@Override
	public void add(final KeyValueString items) {
		boolean inAirplaneMode = isInAirplaneMode();
		// In airplane mode no "IMSINumber" key is added at all.
		if (!inAirplaneMode) {
			String value = getTelephonyInfo().getSubscriberId();
			// Null is replaced here so the trim() below cannot throw.
			if (TextUtils.isEmpty(value)) {
				value = "";
			}

			// Surrounding whitespace is stripped; the ICCID item does not do this.
			items.addString("IMSINumber", value.trim());
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
