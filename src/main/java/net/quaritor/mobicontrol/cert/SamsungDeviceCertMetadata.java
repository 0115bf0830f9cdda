/*
 * Lists certificates installed on the device through SecurityPolicy.getInstalledCertificates and
 * turns each into CertificateMetadata tagged Origin.NATIVE. The alias joins the subject common
 * name and the serial number through createAlias, then passes through
 * CertInstallHandler.formatAlias. Without active device admin, or when the policy throws
 * SecurityException, an empty list comes back.
 */
package net.quaritor.mobicontrol.cert;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.SecurityPolicy;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

/**
 * {@link CertificateMetadataLister} implementation retrieves list of installed certificates from Samsung
 * {@link SecurityPolicy#getInstalledCertificates()} API.
 */
@Singleton
public class SamsungDeviceCertMetadata implements CertificateMetadataLister {
    private final Logger logger;
    private final SecurityPolicy securityPolicy;
    private final DeviceAdministrationManager adminManager;

    @Inject
    public SamsungDeviceCertMetadata(SecurityPolicy securityPolicy,
                                     DeviceAdministrationManager adminManager,
                                     Logger logger) {
        this.logger = logger;
        // Null collaborators fail at construction. The logger is assigned before these checks and
        // is not checked itself.
        Assert.notNull(securityPolicy, "securityPolicy parameter can't be null.");
        Assert.notNull(adminManager, "adminManager parameter can't be null.");

        this.securityPolicy = securityPolicy;
        this.adminManager = adminManager;
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        logger.debug("[SamsungDeviceCertMetadata][getCertificates] Fetching installed CERTs");
        // This is the result when admin is inactive or the query throws. Collections.emptyList is
        // immutable, so callers cannot add to it.
        List<CertificateMetadata> list = Collections.emptyList();
        if (adminManager.isAdminActive()) {
            try {
                List<CertificateInfo> certificates = securityPolicy.getInstalledCertificates();
                list = FIterable.of(certificates)
                        .map(new F<CertificateMetadata, CertificateInfo>() {
                            @Override
                            public CertificateMetadata f(CertificateInfo info) {
                                // Each entry must hold an X509Certificate, or the cast throws
                                // ClassCastException, which the SecurityException handler does not
                                // catch.
                                X509Certificate cert = (X509Certificate) info.getCertificate();
                                return new CertificateMetadata(CertInstallHandler.formatAlias(
                                        CertificateHelper.createAlias(
                                        CertificateHelper.getCommonName(cert.getSubjectDN().getName()),
                                        CertificateHelper.serialNumberAsString(cert.getSerialNumber()))), cert,
                                        Origin.NATIVE);
                            }
                        }).toList();
            } catch (SecurityException ex) {
                logger.warn("[SamsungDeviceCertMetadata][getCertificates] Security exception " + ex.getMessage());
            }
        } else {
            logger.warn("[SamsungDeviceCertMetadata][getCertificates] Failed fetching CERTS as agent is not device admin");
        }
        return list;
    }
}
