/*
 * Controls the Wi-Fi radio for the wireless policy base class. The constructor looks up the
 * WifiManager and registers a state-change receiver only when that manager exists. The receiver
 * passes settled ON or OFF states with wifiParam to handleWirelessIntentReceive and only logs
 * transitional states. The base class queries and switches the radio through
 * isWirelessAdapterValid, isWirelessRadioEnabled and setWirelessRadioEnabled, all of which work on
 * that one manager.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class EnterpriseMdmWiFiPolicy extends BaseWirelessPolicy {
/**
 * Shared with the receiver and getParam, so broadcast handling and base-class logic see the same
 * flags.
 */
private final PolicyParam wifiParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_WIFI);
	
	private final WifiManager wifiManager;
	
	private final BroadcastReceiver wifiReceiver = new BroadcastReceiverWrapper() {
		@Override
		public void onProcess(final Context context, final Intent intent) {
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// A missing extra yields -1, which wifiStateToString logs as "UNKNOWN" and which
				// is neither ENABLED nor DISABLED, so it is not dispatched.
				final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				final int wifiStatePrevious = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
				
				getLogger().info("Wi-Fi state changed, current Wi-Fi state=%s, previous Wi-Fi state=%s",
						wifiStateToString(wifiState), wifiStateToString(wifiStatePrevious));
				
				// Turning Wi-Fi off sends DISABLING then DISABLED, and only DISABLED reaches the
				// handler, so each toggle is handled once, at its final state.
				if(wifiState == WifiManager.WIFI_STATE_ENABLED
						|| wifiState == WifiManager.WIFI_STATE_DISABLED) {
					handleWirelessIntentReceive(context, EnterpriseMdmWiFiPolicy.this.wifiParam);
				}
			}
		}
	};
	
	@Inject
	public EnterpriseMdmWiFiPolicy(@NotNull final Context context,
			@NotNull final Logger logger,
			@NotNull final Handler handler,
			@NotNull final FeatureToaster toaster) {
		super(context, logger, handler, toaster);
		
		// Can be null when no Wi-Fi service exists; then no receiver is registered and
		// isWirelessAdapterValid reports false.
		this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);		
		if(this.wifiManager != null) {
			context.registerReceiver(this.wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}
	
	@Override
	protected PolicyParam getParam() {
		return this.wifiParam;
	}

	@Override
	protected boolean isWirelessAdapterValid() {
		return this.wifiManager != null;
	}

	/**
	 * Dereferences wifiManager directly, so it must only be called once isWirelessAdapterValid has
	 * returned true.
	 */
	@Override
	protected boolean setWirelessRadioEnabled(final boolean enable) {
		return this.wifiManager.setWifiEnabled(enable);
	}

	@Override
	protected boolean isWirelessRadioEnabled() {
		// A missing manager reads as radio off instead of throwing.
		return this.wifiManager != null && this.wifiManager.isWifiEnabled();
	}	
	
	/**
	 * Maps states to log labels only; any value not listed, including the -1 default, stays
	 * "UNKNOWN".
	 */
	private static String wifiStateToString(final int state) {
		String stateString = "UNKNOWN";
		
		switch(state) {
		case WifiManager.WIFI_STATE_DISABLING: {
			stateString = "TURNING_OFF";
			break;
		}
		case WifiManager.WIFI_STATE_DISABLED: {
			stateString = "OFF";
			break;
		}
		case WifiManager.WIFI_STATE_ENABLING: {
			stateString = "TURNING_ON";
			break;
		}
		case WifiManager.WIFI_STATE_ENABLED: {
			stateString = "ON";
			break;
		}
		default: {
			break;
		}
		}
		
		return stateString;
	}
}
