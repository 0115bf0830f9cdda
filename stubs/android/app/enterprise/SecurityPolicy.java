package android.app.enterprise;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's security policy (android.app.enterprise.SecurityPolicy): a credential
 * storage of the installed certificates (by "CACERT_", "USRCERT_" or "USRPKEY_" and alias), lockout,
 * wipe and storage encryption, kept in {@link EnterpriseState}.
 */
public class SecurityPolicy {
    private final EnterpriseState state;

    SecurityPolicy(final EnterpriseState state) {
        this.state = state;
    }

    private Map<String, CertificateInfo> certificates() {
        return state.map("security.certificates");
    }

    /** A certificate alone goes in as trusted; a PKCS#12 store with its password as the user's certificate and key. */
    public boolean installCertificate(final String type, final byte[] data, final String alias, final String password) {
        final CertificateInfo info = read(data, password, alias);
        if (info == null) {
            return false;
        }
        if (info.withKey) {
            certificates().put("USRCERT_" + alias, info);
            certificates().put("USRPKEY_" + alias, info);
        } else {
            certificates().put("CACERT_" + alias, info);
        }
        return true;
    }

    /** The certificate in an X.509 encoding or the first one of a PKCS#12 store; null when neither. */
    static CertificateInfo read(final byte[] data, final String password, final String alias) {
        try {
            return new CertificateInfo(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data)), alias, false);
        } catch (Exception notACertificate) {
            try {
                final KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(new ByteArrayInputStream(data), password == null ? new char[0] : password.toCharArray());
                final Enumeration<String> aliases = store.aliases();
                while (aliases.hasMoreElements()) {
                    final Certificate certificate = store.getCertificate(aliases.nextElement());
                    if (certificate != null) {
                        return new CertificateInfo(certificate, alias, true);
                    }
                }
            } catch (Exception notAStore) {
                // neither form
            }
            return null;
        }
    }

    public List<CertificateInfo> getInstalledCertificates() {
        final List<CertificateInfo> result = new ArrayList<>();
        for (final Map.Entry<String, CertificateInfo> entry : certificates().entrySet()) {
            if (!entry.getKey().startsWith("USRPKEY_")) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    public boolean removeCertificate(final String alias, final String prefix) {
        return certificates().remove(prefix + alias) != null;
    }

    public boolean setCredentialStoragePassword(final String password) {
        return password != null && password.length() >= 8 && state.put("security.credentialPassword", password);
    }

    public boolean unlockCredentialStorage(final String password) {
        return password != null && password.equals(state.text("security.credentialPassword"));
    }

    public boolean resetCredentialStorage() {
        certificates().clear();
        state.remove("security.credentialPassword");
        return true;
    }

    public void lockoutDevice(final String password, final String message, final List<String> phoneNumbers) {
        state.put("security.lockoutMessage", message);
        state.put("security.lockoutPassword", password);
        state.put("security.lockoutNumbers", phoneNumbers);
    }

    public void removeDeviceLockout() {
        state.remove("security.lockoutMessage");
        state.remove("security.lockoutPassword");
        state.remove("security.lockoutNumbers");
    }

    /** The stand-in device keeps the request: it has no power to cut. */
    public void powerOffDevice() {
        state.put("security.poweredOff", true);
    }

    /** flags: 1 internal data, 2 external storage. The stand-in device keeps the request. */
    public boolean wipeDevice(final int flags) {
        return state.put("security.wipe", flags);
    }

    public boolean setInternalStorageEncryption(final boolean encrypt) {
        return state.put("encryption.internal", encrypt);
    }

    public boolean isInternalStorageEncrypted() {
        return state.flag("encryption.internal", false);
    }

    public boolean setExternalStorageEncryption(final boolean encrypt) {
        return state.put("encryption.external", encrypt);
    }

    public boolean isExternalStorageEncrypted() {
        return state.flag("encryption.external", false);
    }
}
