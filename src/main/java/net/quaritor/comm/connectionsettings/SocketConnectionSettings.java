/*
 * Wraps SettingsStorage to read and write the socket connection options: TLS, pulse timeout, retry
 * delay and the auto-reconnect switch. Each getter falls back to a fixed default when nothing is
 * stored. restoreFromKeyString copies TLS and pulse from a server key-value config into storage,
 * padding the pulse on the way. clear deletes all four keys, so every getter returns its default
 * again.
 */
package net.quaritor.comm.connectionsettings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

public class SocketConnectionSettings {

	/**
	 * Returned by getRetryDelay and getPulseTimeout when storage holds no integer for their keys;
	 * this class has no setter for the retry delay.
	 */
	static final int DEFAULT_RETRY_DELAY = 30000;
	static final int DEFAULT_PULSE_TIMEOUT = 90000;

	protected static final StorageKey FULL_TLS = StorageKey.forSectionAndKey("Comm", "TLS");
	protected static final StorageKey PULSE_TIMEOUT = StorageKey.forSectionAndKey("_private", "Pulse");
	static final StorageKey RETRY_DELAY = StorageKey.forSectionAndKey("Comm", "RetryDelay");
	static final StorageKey DISABLE_AUTO_RECONNECT_KEY = StorageKey.forSectionAndKey("_private", "disableReconnect");

	private SettingsStorage storage;

	@Inject
	public SocketConnectionSettings(@NotNull SettingsStorage storage) {
		this.storage = storage;
	}

	public int getPulseTimeout() {
		return storage.getValue(PULSE_TIMEOUT).getInteger().or(DEFAULT_PULSE_TIMEOUT);
	}

	public void setPulseTimeout(int timeout) {
		storage.setValue(PULSE_TIMEOUT, StorageValue.fromInt(timeout));
	}

	public boolean isTls() {
		return storage.getValue(FULL_TLS).getBoolean().or(true);
	}

	public void setIsTls(boolean isTls) {
		storage.setValue(FULL_TLS, StorageValue.fromBoolean(isTls));
	}

	public int getRetryDelay() {
		return storage.getValue(RETRY_DELAY).getInteger().or(DEFAULT_RETRY_DELAY);
	}

	public boolean isAutoReconnectDisabled() {
		return storage.getValue(DISABLE_AUTO_RECONNECT_KEY).getBoolean().or(false);
	}

	public void setDisableAutoReconnect(boolean disableAutoReconnect) {
		storage.setValue(DISABLE_AUTO_RECONNECT_KEY, StorageValue.fromBoolean(disableAutoReconnect));
	}

	public void restoreFromKeyString(KeyValueString settings) {
		String tls = settings.getString(FULL_TLS.getKey());
		if (tls != null) {
			// Only the exact string "1" enables TLS; any other value that is present, such as "0"
			// or "true", disables it.
			setIsTls("1".equals(tls));
		}

		Integer pulse = settings.getInt(PULSE_TIMEOUT.getKey());
		if (pulse != null) {
			setPulseTimeout(updateTimeout(pulse));
		}
	}

	public void clear() {
		storage.deleteKey(PULSE_TIMEOUT);
		storage.deleteKey(FULL_TLS);
		storage.deleteKey(RETRY_DELAY);
		storage.deleteKey(DISABLE_AUTO_RECONNECT_KEY);
	}

	/**
	 * Pads the timeout by a fifth or by 10000, whichever is larger: 30000 becomes 40000 and 90000
	 * becomes 108000.
	 */
	@VisibleForTesting
	public int updateTimeout(int timeout) {
		// Add the greater value between 20% and 10 seconds.
		return timeout + Math.max(timeout / 5, 10000);
	}
}
