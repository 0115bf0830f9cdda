/*
 * Adds the current Wi-Fi SSID under the SSID key, for full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SsidNumber implements SnapshotItem {

	public static final String NAME = "SSID";
	private final NetworkInfo networkInfo;

	/**
	 * Instantiates a new wi-fi ssid item.
	 * 
	 * @param networkInfo
	 *            the network information
	 */
	@Inject
	public SsidNumber(final NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	@Override
	public void add(final KeyValueString items) {
		String value = "";
		// With Wi-Fi disabled the SSID is not queried and stays empty; that case and a null or
		// empty SSID are both written as a single space rather than omitted.
		if (networkInfo.isWifiEnabled()) {
			value = networkInfo.getWiFiSsid();
		}

		if (TextUtils.isEmpty(value)) {
			items.addKey("SSID", " ");
		} else {
			items.addKey("SSID", value);
		}
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
