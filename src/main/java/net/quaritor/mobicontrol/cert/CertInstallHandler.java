/*
 * Unpacks a password-protected PKCS12 blob and prepares a certificate install. The constructor
 * loads the keystore, takes the first private-key entry, and keeps the encoded public key of its
 * certificate, its encoded private key and its certificate chain; the getters only read that
 * state. The static install method asks an activity inside this app's own package to perform the
 * install, passing the alias and password as extras. The static formatAlias normalises aliases so
 * that they can be compared with CertificateHelper.createAlias output.
 */
package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ArrayUtils;
import net.quaritor.mobicontrol.util.Assert;

public class CertInstallHandler {

    /**
     * Maximum length, in characters, that formatAlias keeps after stripping.
     */
    private static final int CERT_FILE_NAME_LENGTH_LIMIT = 64;
    private final Logger logger;
    private final ByteBuffer publicKey;
    private final ByteBuffer privateKey;
    private final Certificate[] certChain;

    /**
     * Requires an array-backed buffer, because data.array() throws for direct or read-only
     * buffers, and a non-null password. Load and recovery failures arrive as CertificateException
     * from extractPrivateKey.
     */
    public CertInstallHandler(Logger logger, final ByteBuffer data, final String password) throws CertificateException {
        super();
        this.logger = logger;

        Optional<KeyStore.PrivateKeyEntry> key = extractPrivateKey(data.array(), password);
        Assert.isTrue(key.isPresent(), "Null KeyStore.PrivateKeyEntry received.");
        KeyStore.PrivateKeyEntry privateKeyEntry = key.get();
        PrivateKey userKey = privateKeyEntry.getPrivateKey();
        Assert.isTrue(privateKeyEntry.getCertificate() instanceof X509Certificate, "Received certificate is not instance of X509Certificate.");
        X509Certificate userCert = (X509Certificate) privateKeyEntry.getCertificate();

        // The public key comes from the entry's own certificate, not from any other certificate in
        // the chain.
        publicKey = ByteBuffer.wrap(userCert.getPublicKey().getEncoded());
        privateKey = ByteBuffer.wrap(userKey.getEncoded());
        // The chain is read from the same entry, so all three fields describe one key pair.
        certChain = key.get().getCertificateChain();
    }

    /**
     * Sends the request with setPackage so that only this app can resolve the action.
     * FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an Activity, and SINGLE_TOP reuses an
     * instance that is already on top.
     */
    public static void install(Context ctx, Logger logger, String alias, String password) {
        logger.debug("[cert][CertInstallHandler][install] Starting system activity to install certificate");
        Intent certificateInstallIntent = new Intent("net.quaritor.mobicontrol.CERTIFICATE_INSTALL");
        certificateInstallIntent.addCategory(Intent.CATEGORY_DEFAULT);
        certificateInstallIntent.setPackage(ctx.getPackageName());
        certificateInstallIntent.putExtra("alias", alias);
        certificateInstallIntent.putExtra("password", password);
        certificateInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        certificateInstallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(certificateInstallIntent);

        logger.debug("[cert][CertInstallHandler][install] Starting system activity to install certificate. end");
    }

    /**
     * Attempts to extract the first private key entry from
     * the PKCS12 certificate using the given password
     *
     * @param certificateData certificate data
     * @param password        PFX file password
     * @return Optional PrivateKeyEntry if succeed, absent otherwise
     */
    private Optional<KeyStore.PrivateKeyEntry> extractPrivateKey(byte[] certificateData, String password) throws CertificateException {
        // Stays absent when no alias holds a private-key entry, for example a store that contains
        // only trusted certificates.
        Optional<KeyStore.PrivateKeyEntry> opProvateKey = Optional.absent();

        try {
            final KeyStore ks = KeyStore.getInstance(CertificateHelper.PKCS12);
            // The one password both opens the store and recovers each entry.
            final KeyStore.PasswordProtection pwProt = new KeyStore.PasswordProtection(password.toCharArray());

            ks.load(new ByteArrayInputStream(certificateData), pwProt.getPassword());

            List<String> aliases = Collections.list(ks.aliases());
            // The first private-key entry in the keystore's alias enumeration order wins, and
            // later ones are ignored.
            for (String alias : aliases) {
                KeyStore.Entry keyStoreEntry = ks.getEntry(alias, pwProt);
                if (keyStoreEntry instanceof KeyStore.PrivateKeyEntry) {
                    opProvateKey = Optional.of((KeyStore.PrivateKeyEntry) keyStoreEntry);
                    break;
                }
            }

        } catch (KeyStoreException e) {
            // Every caught failure is logged and rewrapped, so callers need to handle only
            // CertificateException.
            logger.error("Exception", e);
            throw new CertificateException(e);
        } catch (UnrecoverableEntryException e) {
            logger.error("Exception", e);
            throw new CertificateException(e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Exception", e);
            throw new CertificateException(e);
        } catch (IOException e) {
            logger.error("Exception", e);
            throw new CertificateException(e);
        } catch (ClassCastException e) {
            logger.error("Exception", e);
            throw new CertificateException(e);
        }

        return opProvateKey;
    }

    public byte[] getPrivateKey() {
        return ArrayUtils.copyByteArray(privateKey.array());
    }

    public boolean hasPrivateKey() {
        return privateKey != null && privateKey.array().length > 0;
    }

    public byte[] getPublicKey() {
        return ArrayUtils.copyByteArray(publicKey.array());
    }

    public Certificate[] getCertificateChain() {
        // Arrays.copyOf gives the caller a new array, but the Certificate objects inside it are
        // shared.
        return Arrays.copyOf(certChain, certChain.length);
    }

    /**
     * Example: "My Cert-01" becomes "MyCert01". A name that is still 70 characters long after
     * stripping is cut to its first 64 characters, and shorter names are kept whole.
     */
    public static String formatAlias(String alias) {
        String name = alias.replaceAll("[^a-zA-Z0-9]", "");
        return name.substring(0, name.length() <= CERT_FILE_NAME_LENGTH_LIMIT ? name.length() : CERT_FILE_NAME_LENGTH_LIMIT);
    }
}
