package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * add the RSSI level to the device information.
 * 
 */
public class RssiLevel implements SnapshotItem {

	public static final String NAME = "RSSI";
	public static final int NO_SIGNAL = -200;

	private final NetworkInfo networkInfo;

	/**
	 * Instantiates a new rssi level.
	 * 
	 * @param networkInfo
	 *            the network information
	 */
	@Inject
	public RssiLevel(final NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void add(final KeyValueString items) {
		// The Wi-Fi reading is taken even when Wi-Fi is off, but it is then discarded.
		long value = networkInfo.getWiFiRssi();

		// The key is always written; with Wi-Fi disabled it carries NO_SIGNAL (-200) instead of a
		// reading.
		if (networkInfo.isWifiEnabled()) {
			items.addKey("RSSI", value);
		} else {
			items.addKey("RSSI", NO_SIGNAL);
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
