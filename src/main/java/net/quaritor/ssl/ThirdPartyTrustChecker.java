package net.quaritor.ssl;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Passes null as the first DelegatingTrustChecker constructor argument and reports having
 * certificates unconditionally.
 */
public class ThirdPartyTrustChecker extends DelegatingTrustChecker {

    @Inject
    public ThirdPartyTrustChecker(DefaultHostnameVerifier hostnameVerifier, Logger logger) {
        super(null, hostnameVerifier, logger);
    }

    /**
     * The check is implemented differently. It always returns true.
     */
    @Override
    public boolean hasCerts() {
        return true;
    }
}
