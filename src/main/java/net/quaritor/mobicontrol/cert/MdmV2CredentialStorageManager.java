/*
 * Credential storage manager that adds no behaviour of its own; it passes the injected logger and
 * SecurityPolicy to BaseMdmCredentialStorageManager, logger first.
 */
package net.quaritor.mobicontrol.cert;

import android.app.enterprise.SecurityPolicy;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * MDM v2 implementation for private credential storage manager.
 */
@Singleton
public class MdmV2CredentialStorageManager extends BaseMdmCredentialStorageManager {
    @Inject
    public MdmV2CredentialStorageManager(final SecurityPolicy securityPolicy, final Logger logger) {
        super(logger, securityPolicy);
    }
}
