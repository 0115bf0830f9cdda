/*
 * Reads one container's browser settings from SettingsStorage under the "Browser" section, using
 * one key per setting with the container id appended as a suffix. Any key that is missing falls
 * back to the matching field of BrowserSettings.DEFAULT. A container with nothing stored therefore
 * gets every feature on except the fraud warning, plus an empty proxy string.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class BrowserPolicyStorage {

	@VisibleForTesting
	static final String BROWSER_POLICY_SECTION = "Browser";

	@VisibleForTesting
	static final StorageKey AUTOFILL = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "Autofill");

	@VisibleForTesting
	static final StorageKey COOKIES = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "Cookies");

	@VisibleForTesting
	static final StorageKey JAVASCRIPT = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "Javascript");

	@VisibleForTesting
	static final StorageKey POP_UPS = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "Popups");

    @VisibleForTesting
    static final StorageKey FORCE_FRAUD_WARNING = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "ForceFraudWarning");

    @VisibleForTesting
    static final StorageKey HTTP_PROXY = StorageKey.forSectionAndKey(BROWSER_POLICY_SECTION, "HttpProxy");

	private final SettingsStorage storage;

	@Inject
	public BrowserPolicyStorage(SettingsStorage storage) {
		this.storage = storage;
	}

	public BrowserSettings readSettings(String container) {
		// For container "c1", autofill is read from the Autofill key suffixed with "c1". If that
		// key holds false, the result has autofill off and keeps default values for the other five
		// settings.
		return new BrowserSettings(storage.getValue(AUTOFILL.withSuffix(container)).getBoolean().or(BrowserSettings.DEFAULT.isAutoFillEnabled()),
				storage.getValue(COOKIES.withSuffix(container)).getBoolean().or(BrowserSettings.DEFAULT.areCookiesEnabled()),
				storage.getValue(JAVASCRIPT.withSuffix(container)).getBoolean().or(BrowserSettings.DEFAULT.isJavascriptEnabled()),
				storage.getValue(POP_UPS.withSuffix(container)).getBoolean().or(BrowserSettings.DEFAULT.arePopupsEnabled()),
                storage.getValue(FORCE_FRAUD_WARNING.withSuffix(container)).getBoolean().or(BrowserSettings.DEFAULT.isForceFraudWarningEnabled()),
                storage.getValue(HTTP_PROXY.withSuffix(container)).getString().or(BrowserSettings.DEFAULT.getHttpProxy()));
	}
}
