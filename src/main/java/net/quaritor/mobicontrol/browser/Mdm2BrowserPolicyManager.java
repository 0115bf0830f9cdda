/*
 * Device-level BrowserPolicyManager that writes the five boolean settings to the injected
 * BrowserPolicy. The container argument is ignored and the proxy is not touched here. wipe
 * re-applies BrowserSettings.DEFAULT, which turns the four feature flags back on and the fraud
 * warning off.
 */
package net.quaritor.mobicontrol.browser;

import android.app.enterprise.BrowserPolicy;

import javax.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class Mdm2BrowserPolicyManager implements BrowserPolicyManager {

	private final BrowserPolicy browserPolicy;
	private final Logger logger;

	@Inject
	public Mdm2BrowserPolicyManager(@NotNull BrowserPolicy browserPolicy,  @NotNull Logger logger) {
		this.browserPolicy = browserPolicy;
		this.logger = logger;
	}

	@Override
	public void apply(Container container, BrowserSettings settings) {
		logger.debug("[DeviceBrowserPolicyManager][apply] Applying browser policy %s", settings);

		setPolicy(browserPolicy, settings);
	}

	/**
	 * Subclasses override this to push more settings, calling super first so the boolean ones are
	 * still set.
	 */
	protected void setPolicy(BrowserPolicy browserPolicy, BrowserSettings settings) {
		browserPolicy.setAutoFillSetting(settings.isAutoFillEnabled());
		browserPolicy.setCookiesSetting(settings.areCookiesEnabled());
		browserPolicy.setJavaScriptSetting(settings.isJavascriptEnabled());
		browserPolicy.setPopupsSetting(settings.arePopupsEnabled());
        browserPolicy.setForceFraudWarningSetting(settings.isForceFraudWarningEnabled());
	}

	@Override
	public void wipe(Container container) {
		apply(container, BrowserSettings.DEFAULT);
	}
}
