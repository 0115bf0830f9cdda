/*
 * Extends the base device manager so that it also pushes the HTTP proxy; apply and wipe through
 * this class therefore change the proxy too.
 */
package net.quaritor.mobicontrol.browser;

import android.app.enterprise.BrowserPolicy;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class Mdm401BrowserPolicyManager extends Mdm2BrowserPolicyManager {

	@Inject
	public Mdm401BrowserPolicyManager(@NotNull BrowserPolicy browserPolicy, @NotNull Logger logger) {
		super(browserPolicy, logger);
	}

	@Override
	protected void setPolicy(BrowserPolicy browserPolicy, BrowserSettings settings) {
		super.setPolicy(browserPolicy, settings);
        // An empty or null proxy clears any configured proxy, so a wipe with DEFAULT's empty value
        // clears it.
        if(TextUtils.isEmpty(settings.getHttpProxy())) {
            browserPolicy.clearHttpProxy();
	    } else {
            browserPolicy.setHttpProxy(settings.getHttpProxy());
        }
	}
}
