package net.quaritor.mobicontrol.cert;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.SecurityPolicy;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

// This class is an abstract class that implements the common actions for installing, checking if a certificate is installed
// and delete an installed certificate. Subclasses may override how installed certificates are listed.
public abstract class BaseMdmCredentialStorageManager implements CredentialStorageManager {

    /**
     * Prefix of the private key entry that belongs to a client certificate; it is removed together
     * with the USRCERT_ entry.
     */
    private static final String USER_KEY_PREFIX = "USRPKEY_";
    private final SecurityPolicy securityPolicy;
    private final Logger logger;

    protected BaseMdmCredentialStorageManager(Logger logger, SecurityPolicy securityPolicy) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean installCertificate(String alias, byte[] certificateData, String certificateType, String certificatePassword) {
        // SecurityPolicy takes the type first and the alias third, unlike this method's parameter
        // order.
        return securityPolicy.installCertificate(certificateType, certificateData, alias, certificatePassword);
    }

    /**
     * Check if a valid certificate alias is installed
     * The certificate will be considered as valid if NotBefore < Local current time < NotAfter
     * and has the same alias
     *
     * @param alias : the alias of the certificate this method will check in installed certificate list
     * @return true if a valid certificate with the same alias exists
     */
    @Override
    public boolean isCertificateInstalled(String alias){
        return isValidCertificateInstalled(alias);
    }

    /**
     * Check if a valid certificate alias is installed
     * The certificate will be considered as valid if NotBefore < Local current time < NotAfter
     * and with the same alias
     *
     * @param alias : the alias of the certificate you want to check if it is installed
     * @return : true if a valid certificate with the same alias exists
     */
    protected boolean isValidCertificateInstalled(String alias) {
        // Subclasses may override the listing; a null or empty list means no certificate is
        // installed.
        List<CertificateInfo> CertsInstalled = listInstalledCertificates();
        if (CertsInstalled == null || CertsInstalled.isEmpty()) {
            return false;
        }
        for (CertificateInfo certificateInfo : CertsInstalled) {
            // The alias is rebuilt from the certificate's CN and serial number and normalized by
            // formatAlias (letters and digits only, at most 64 characters), so the alias argument
            // must be in that same form to match.
            String alias1 = CertInstallHandler.formatAlias(CertificateHelper.createAlias((X509Certificate) certificateInfo.getCertificate()));
            Date notAfter = ((X509Certificate) certificateInfo.getCertificate()).getNotAfter();// to get the certificate expire date
            Date notBefore = ((X509Certificate) certificateInfo.getCertificate()).getNotBefore();// to get the certificate start date
            Date nowDate = new Date(System.currentTimeMillis());// use system local time
            // Both bounds are strict, so a certificate whose NotBefore or NotAfter equals the
            // current millisecond is not counted; the first match ends the search.
            if (alias1.equals(alias) && nowDate.after(notBefore) && nowDate.before(notAfter)) {
                logger.warn("A valid CERT with the same alias is already installed!");
                return true;
            }
        }
        return false;
    }

    protected List<CertificateInfo> listInstalledCertificates() {
        return securityPolicy.getInstalledCertificates();
    }

    /**
     * @param alias         The alias of the certificate
     * @param isTrustedCert True for trusted certificates (CACERT_), False for client certificates (USRCERT_ and USRPKEY_)
     * @return If removal was successful
     */
    @Override
    public boolean removeCertificate(String alias, boolean isTrustedCert) {
        boolean removalSuccessful;
        if (isTrustedCert) {
            removalSuccessful = securityPolicy.removeCertificate(alias, "CACERT_");
        } else {
            // Both removals always run because &= does not short-circuit; the result is true only
            // if both entries were removed.
            removalSuccessful = securityPolicy.removeCertificate(alias, "USRCERT_");
            removalSuccessful &= securityPolicy.removeCertificate(alias, USER_KEY_PREFIX);
        }
        return removalSuccessful;
    }
}
