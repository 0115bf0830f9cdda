/*
 * Supplies a certificate store backed by the file named by this class's APP_CATALOG_BKS constant
 * in the app data folder. Each get() call returns a new FileCertificateStore that reads the file
 * only on first access, so separate instances do not share in-memory entries.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.AndroidEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provides the file-based Deployment Server User Trusted Certificate Store
 */
public class DeploymentServerUserTrustedStoreProvider implements Provider<CertificateStore> {

    public static final String APP_CATALOG_BKS = "deploymentserverusertrust.bks";
    private final Logger logger;
    private final AndroidEnvironment androidEnvironment;


    @Inject
    public DeploymentServerUserTrustedStoreProvider(final Logger logger, final AndroidEnvironment androidEnvironment) {

        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        return new FileCertificateStore(
                logger,
                new File(androidEnvironment.getAppDataFolder(), APP_CATALOG_BKS));
    }
}
