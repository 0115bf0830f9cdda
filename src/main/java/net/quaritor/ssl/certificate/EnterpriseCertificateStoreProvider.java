/*
 * Supplies a certificate store backed by the file named by ENTERPRISE_BKS in the app data folder.
 * Each get() call builds a new FileCertificateStore that reads the file only on first access, so
 * instances do not share in-memory entries.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.AndroidEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provides the file-based Enterprise Certificate Store
 */
public class EnterpriseCertificateStoreProvider implements Provider<CertificateStore> {

    public static final String ENTERPRISE_BKS = "enterprise.bks";
    private final Logger logger;
    private final AndroidEnvironment androidEnvironment;

    @Inject
    public EnterpriseCertificateStoreProvider(final Logger logger, final AndroidEnvironment androidEnvironment) {

        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }
    
    @Override
    public CertificateStore get() {
        return new FileCertificateStore(logger, new File(androidEnvironment.getAppDataFolder(), ENTERPRISE_BKS));
    }
}
