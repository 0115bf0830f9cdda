/*
 * Turns raw certificate bytes into a pending certificate record and at once starts installing it
 * through CredentialStorageManager. The bytes are parsed with the password to get subject, issuer
 * and serial. The record is stored in PendingCertificateStore under issuer DN and serial, then
 * read back and passed to installCertificate.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GenericCertificateManager implements CertificateManager {
	private final CredentialStorageManager credentialStorageManager;
	private final PendingCertificateStore pendingCertificateStore;
	
	@Inject
	public GenericCertificateManager(final CredentialStorageManager credentialStorageManager,
                                     final PendingCertificateStore pendingCertificateStore) {
        this.credentialStorageManager = credentialStorageManager;
        this.pendingCertificateStore = pendingCertificateStore;
    }

	@Override
	public boolean addCertificate(String fileName, byte[] data, String certificateType, String password,
								  final String installationType) {
        // When parsing yields no metadata, nothing is stored or installed.
        final Optional<CertificateMetadata> certMeta = CertificateHelper.fromRawData(data, password);

        if (certMeta.isPresent()) {
            // The alias is built from the subject's common name and the serial number.
            final String alias = CertificateHelper.createAlias(CertificateHelper.getCommonName(certMeta.get().getSubjectDN()),
                    certMeta.get().getSerialNumber());

            pendingCertificateStore.addPendingCertificate(certMeta.get().getIssuerDN(),
                    certMeta.get().getSerialNumber(), data, certificateType, password, alias,
                    null, null, installationType);

            // The record is read back by the same issuer DN and serial it was stored under; a null
            // lookup skips installation.
            final PendingCertificateStore.PendingCertificate cert = pendingCertificateStore.findPendingCertificate(
                    certMeta.get().getIssuerDN(), certMeta.get().getSerialNumber());

            if (cert != null) {
                showInstallationUI(cert);
            }
        }
		// Returns false on every path, whether or not installation was started.
		return false;
	}

	@Override
	public boolean deleteCertificate(String issuerCn, String serial) {
		return false;
	}

	@Override
	public List<CertificateMetadata> listCertificates() {
		return Collections.emptyList();
	}

    private void showInstallationUI(PendingCertificateStore.PendingCertificate cert) {
            credentialStorageManager.installCertificate(cert.getAlias(), cert.getCertificate(), cert.getCertificateType(), cert.getPassword());
    }
}
