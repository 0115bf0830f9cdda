/*
 * Keeps the four certificate key stores (MobiControl, enterprise, and the deployment-server and
 * app-catalog user-trusted stores) in step with the root certificate data held by
 * RootCertificateStorage. Certificates read from settings are written into the stores under the
 * password from KeyStorePasswordProvider, after all four stores have been reset, and the two
 * settings sections are then backed up. A user-trusted certificate goes straight to its store and
 * sets the shared user-trusted flag. Restoring from a Bundle writes the settings first and then
 * runs the same import, while the agent wipe message empties the stores and deletes both
 * certificate sections.
 */
package net.quaritor.ssl;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.security.cert.CertificateException;
import java.util.List;

import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.jetbrains.annotations.NotNull;

/**
 * Management of root certificates.
 */
@Subscriber
public class RootCertificateManager {

    private final RootCertificateStorage rootCertificateStorage;

    private final KeyStorePasswordProvider keyStorePasswordProvider;

    private final CertificateStore dsUserTrustedKeyStore;
    private final CertificateStore appCatalogUserTrustedKeyStore;
    private final CertificateStore mobiControlKeyStore;
    private final CertificateStore enterpriseKeyStore;

    private ConnectionSettingsBackupStorage connectionSettingsBackupStorage;

    private final Logger logger;

    /**
     * Root certificate manager constructor.
     * @param rootCertificateStorage {@link RootCertificateStorage}
     * @param keyStorePasswordProvider {@link KeyStorePasswordProvider}
     * @param dsUserTrustedKeyStore user trusted KeyStore for DS persisting
     * @param appCatalogUserTrustedKeyStore user trusted KeyStore for AppCatalog persisting
     * @param mobiControlKeyStore MC KeyStore for persisting
     * @param enterpriseKeyStore enterprise KeyStore for persisting
     * @param connectionSettingsBackupStorage connectionSettingsBackupStorage
     * @param logger logger
     */
    @Inject
    public RootCertificateManager(@NotNull RootCertificateStorage rootCertificateStorage,
                                  @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                  @DeploymentServerUserTrustedPKI
                                  @NotNull CertificateStore dsUserTrustedKeyStore,
                                  @AppCatalogUserTrustedPKI
                                  @NotNull CertificateStore appCatalogUserTrustedKeyStore,
                                  @MobiControlPKI
                                  @NotNull CertificateStore mobiControlKeyStore,
                                  @EnterprisePKI @NotNull CertificateStore enterpriseKeyStore,
                                  @NotNull ConnectionSettingsBackupStorage connectionSettingsBackupStorage,
                                  @NotNull Logger logger) {
        this.rootCertificateStorage = rootCertificateStorage;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.dsUserTrustedKeyStore = dsUserTrustedKeyStore;
        this.appCatalogUserTrustedKeyStore = appCatalogUserTrustedKeyStore;
        this.mobiControlKeyStore = mobiControlKeyStore;
        this.enterpriseKeyStore = enterpriseKeyStore;
        this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;
        this.logger = logger;
    }

    /**
     * Adds one certificate to the deployment-server user-trusted store and marks the device as
     * user-trusted. The flag is set only after the store call returns, so a CertificateException
     * leaves it unchanged and is only logged.
     */
    public void storeDsUserTrustedCert(String certString) {
        try {
            char[] keyStorePassword = keyStorePasswordProvider.getPassword();
            dsUserTrustedKeyStore.storeCertificate(certString, keyStorePassword);
            rootCertificateStorage.setUserTrusted(true);
        }
        catch (CertificateException e) {
            logger.error("Exception", e);
        }

    }

    /**
     * Works like storeDsUserTrustedCert but writes to the app catalog store. Both methods share
     * the one user-trusted flag in RootCertificateStorage, so either call sets it to true.
     */
    public void storeAppCatalogUserTrustedCert(String certString) {
        try {
            char[] keyStorePassword = keyStorePasswordProvider.getPassword();
            appCatalogUserTrustedKeyStore.storeCertificate(certString, keyStorePassword);
            rootCertificateStorage.setUserTrusted(true);
        }
        catch (CertificateException e) {
            logger.error("Exception", e);
        }

    }


    /**
     * Does nothing unless a key store password can be derived. Otherwise the pending root CA is
     * read once and removed from settings, then appended to the MobiControl list, and all stores
     * are rebuilt only if some certificate was found. For example, one enterprise cert with no
     * MobiControl certs and no root CA still resets every store, both user-trusted ones included,
     * and then stores just that one cert.
     */
    public void importCertificatesFromSettingsStorage() {
        if (keyStorePasswordProvider.hasPassword()) {
            List<String> entCerts = rootCertificateStorage.getEnterpriseRootCertsFromStorage();
            List<String> mcCerts = rootCertificateStorage.getMcRootCertsFromStorage();
            String rootCa = rootCertificateStorage.getRootCaAndDelete();

            if (!TextUtils.isEmpty(rootCa)) {
                // importCerts builds a fresh ArrayList, so appending here changes no stored data.
                // The root CA ends up in the MobiControl store next to the section certs.
                mcCerts.add(rootCa);
            }

            if (!TextUtils.isEmpty(rootCa) || !mcCerts.isEmpty() || !entCerts.isEmpty()) {
                // The reset runs first so that the stores end up holding exactly the imported
                // certs. It also clears the user-trusted flag, so earlier user-trusted
                // certificates are dropped.
                resetKeyStores();

                // Each store is written in its own try block, so a bad MobiControl certificate
                // does not stop the enterprise import.
                try {
                    storeMcCerts(mcCerts);
                }
                catch (CertificateException e) {
                    logger.error("[RootCertManager]Error importing MC Certs", e);
                }

                try {
                    storeEnterpriseCerts(entCerts);
                }
                catch (CertificateException e) {
                    logger.error("[RootCertManager]Error importing Enterprise Certs", e);
                }

                // Both sections are backed up even when one of the imports above failed.
                connectionSettingsBackupStorage.backupSection(RootCertificateStorage.MC_ROOT_CERT_SECTION);
                connectionSettingsBackupStorage.backupSection(RootCertificateStorage.ENT_ROOT_CERT_SECTION);
            }
        }
    }

    private void storeEnterpriseCerts(List<String> entCerts) throws CertificateException {
        enterpriseKeyStore.storeCertificates(entCerts, keyStorePasswordProvider.getPassword());
    }

    private void storeMcCerts(List<String> mcCerts) throws CertificateException {
        mobiControlKeyStore.storeCertificates(mcCerts, keyStorePasswordProvider.getPassword());
    }

    /**
     * Gets the password once and empties all four stores with it, then records that nothing is
     * user-trusted any more.
     */
    private void resetKeyStores() {
        char[] keyStorePassword = keyStorePasswordProvider.getPassword();
        mobiControlKeyStore.resetKeyStore(keyStorePassword);
        enterpriseKeyStore.resetKeyStore(keyStorePassword);
        dsUserTrustedKeyStore.resetKeyStore(keyStorePassword);
        appCatalogUserTrustedKeyStore.resetKeyStore(keyStorePassword);
        rootCertificateStorage.setUserTrusted(false);
    }

    /**
     * Runs when the agent wipe bus message arrives. The stores are emptied and then both
     * certificate sections are deleted from settings. The root CA entry and the TLS mode are left
     * as they are.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        resetKeyStores();
        rootCertificateStorage.clear();
    }

    /**
     * Order matters here: settings must be restored before the import, because the import reads
     * them back and consumes the restored root CA.
     */
    public void restoreFromBundle(Bundle bundle) {
        rootCertificateStorage.restoreFromBundle(bundle);
        importCertificatesFromSettingsStorage();
    }

    /**
     * Only settings data is written, not key store contents. restoreFromBundle rebuilds the stores
     * from these settings.
     */
    public void backupToBundle(Bundle bundle) {
        rootCertificateStorage.backupToBundle(bundle);
    }

}
