/*
 * Installs the queued certificates from PendingCertificateStore one at a time through the system
 * KeyChain installer. onCreate clears the credential-storage-unlock pending action, shows a
 * spinner and calls processIntents, which launches the installer for the head of the queue. Each
 * successful result records that certificate in metadata and data storage, removes it from the
 * queue and calls processIntents again, so the loop ends when the queue is empty. The fields
 * holding the in-flight certificate are written when the installer is launched and read when its
 * result arrives. On destroy, any queued certificate with a private key leaves an
 * INSTALL_CERTIFICATE pending action.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.Origin;
import net.quaritor.mobicontrol.cert.PendingCertificateStore;
import net.quaritor.mobicontrol.cert.PendingCertificateStore.PendingCertificate;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Installs the pending certificates one after another through the system KeyChain installer.
 */
public class GenericAndroidCertInstallerActivity extends Activity {

    /**
     * Bundle keys for the private and public key bytes; installPrivateKey adds them only when both
     * arrays are non-null.
     */
    private static final String EXTRA_PRIVATE_KEY = "PKEY";
    private static final String EXTRA_PUBLIC_KEY = "KEY";

    /**
     * Request codes that tell onActivityResult which installer step returned: 1 is a single-step
     * certificate or PKCS12 install, 2 is the private-key step, and 3 is the certificate step that
     * follows it.
     */
    private static final int CERT_INSTALL = 1;
    private static final int CERT_INSTALL_PRIV_KEY = 2;
    private static final int CERT_INSTALL_NO_PASSWORD = 3;

    /**
     * State of the certificate currently being installed, set in createCertInstallIntent and read
     * by onCertificateImportFinished and the private-key follow-up step, so only one certificate
     * can be in progress at a time.
     */
    private byte[] rawData;
    private String password;
    private Certificate userCert;
    private String alias;
    private String serial;
    private String issuerDn;

    /**
     * Encoded form of userCert, or null when encoding fails; in that case the single-step install
     * sends the raw data as PKCS12 and the certificate step sends no CERT extra.
     */
    @Nullable
    private byte[] userCertData;

    private SafeProgressDialog dialog;
    @Inject
    CertificateDataStorage dataStorage;

    @Inject
    CertificateMetadataStorage dbStorage;

    @Inject
    private PendingCertificateStore pendingCertificateStore;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private Logger logger;

    /**
     * Static, so it counts every onCreate of this activity in the process; it only tags log lines.
     */
    private static int instanceId = 0;

    private static String getAlias(final Intent intent) {
        return intent.getStringExtra("alias");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getInjector().injectMembers(this);

        instanceId++;

        Intent intent = getIntent();
        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]" + instanceId + getAlias(intent));
        Bundle data = getIntent().getExtras();
        // Without extras the activity finishes without touching the queue or the pending actions.
        if (data == null) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate] No parameters supplied" + instanceId);
            finish();
        } else {
            // Any earlier credential-storage-unlock pending action is dropped before installation
            // starts.
            pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);

            showProgressDialog();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processIntents();
                }
            });
        }
    }

    private void showProgressDialog() {
        // Dismissing the previous dialog first keeps at most one spinner showing.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new SafeProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.processing));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        // check if there is still a certificate with a private key, if so, create a pending action
        if (getCertWithPrivateKey() != null) {
            // The action is addressed to the INSTALL_CERTIFICATE destination, so the remaining
            // key-bearing certificate stays visible as pending work after this activity is gone.
            PendingAction pendingAction = new PendingAction(
                    PendingActionType.INSTALL_CERTIFICATE,
                    getString(R.string.pending_certificate_installation_label),
                    getString(R.string.pending_certificate_installation_detail),
                    Message.forDestination("net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"));
            pendingActionManager.add(pendingAction);
        }

        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]finish" + instanceId);
    }

    /**
     * Continuously processes intents until all certs are installed or the user
     * has cancelled the installation.
     */
    private void processIntents() {
        // Always takes the head of the queue; the loop advances only because
        // onCertificateImportFinished removes the installed certificate before this runs again. An
        // empty queue also removes both pending action types.
        List<PendingCertificate> list = pendingCertificateStore.getPendingCertificates();
        if (list.isEmpty()) {
            cleanActions();
            finish();
        } else {
            PendingCertificate cert = list.get(0); // get first certificate
            createCertInstallIntent(cert);
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]sent" + instanceId);
        }
    }

    private PendingCertificate getCertWithPrivateKey() {
        // returns the first pending certificate that has a private key, or null if there is none
        List<PendingCertificate> list = pendingCertificateStore.getPendingCertificates();
        for (PendingCertificate pendingCertificate : list) {
            if (pendingCertificate.hasPrivateKey()) {
                return pendingCertificate;
            }
        }
        return null;
    }

    /**
     * Stores the new certificate with the extracted information in an internal store
     * and removes it from the pending certificates.
     */
    private void onCertificateImportFinished() {
        // The certificate is recorded with origin MANAGED, its data is stored as the original raw
        // bytes with their password, and it is removed from the queue by issuer DN and serial
        // number.
        CertificateMetadata cert = new CertificateMetadata(alias, (X509Certificate) userCert,
                Origin.MANAGED);

        dbStorage.addCertificate(cert);
        dataStorage.storeData(cert, rawData, password);
        pendingCertificateStore.removePendingCertificate(issuerDn, serial);
    }

    /**
     * First of two installer steps for a certificate with a private key; its result comes back as
     * CERT_INSTALL_PRIV_KEY. If the installer cannot be started the error is only logged and no
     * result is requested.
     */
    private void installPrivateKey(String alias, byte[] p8, byte[] publicKey) {
        try {
            Intent intent = KeyChain.createInstallIntent();
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Bundle bundle = new Bundle();
            intent.putExtra("name", alias);
            if (p8 != null && publicKey != null) {
                bundle.putByteArray(EXTRA_PRIVATE_KEY, p8);
                bundle.putByteArray(EXTRA_PUBLIC_KEY, publicKey);
            }
            intent.putExtras(bundle);

            startActivityForResult(intent, CERT_INSTALL_PRIV_KEY);

        } catch (NoSuchMethodError e) {
            logger.error("[GenericAndroidCertInstallerActivity][installPrivateKey]", e);
        } catch (ActivityNotFoundException e) {
            logger.error("[GenericAndroidCertInstallerActivity][installPrivateKey]", e);
        }
    }

    /**
     * Second step after the private key: installs the encoded certificate under the same alias and
     * returns as CERT_INSTALL_NO_PASSWORD, whose success is handled like a single-step install.
     */
    private void installNoPasswordIntent(String alias, byte[] userCert) {
        try {
            Intent intent = KeyChain.createInstallIntent();
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("name", alias);

            if (userCert != null) {
                intent.putExtra("CERT", userCert);
            }

            startActivityForResult(intent, CERT_INSTALL_NO_PASSWORD);

        } catch (NoSuchMethodError e) {
            logger.error("[GenericAndroidCertInstallerActivity][installNoPasswordIntent]", e);
        } catch (ActivityNotFoundException e) {
            logger.error("[GenericAndroidCertInstallerActivity][installNoPasswordIntent]", e);
        }
    }

    /**
     * Initiates the installation of the given certificate by creating the appropriate
     * Intent and passing it to the system certificate installer.
     *
     * @param cert - a cert object from the pending certificate store
     */
    private void createCertInstallIntent(PendingCertificateStore.PendingCertificate cert) {
        alias = cert.getAlias();
        rawData = cert.getCertificate();
        // The stored password is needed to decode the raw data into a Certificate.
        userCert = CertificateHelper.getCertificate(rawData, cert.getPassword());

        try {
            // An encoding failure is kept as null rather than aborting, which moves later steps
            // onto their fallbacks.
            userCertData = userCert.getEncoded();
        } catch (CertificateEncodingException e) {
            userCertData = null;
        }

        boolean hasPrivateKey = cert.hasPrivateKey();
        issuerDn = cert.getIssuerDn();
        serial = cert.getSerialNumber();
        password = cert.getPassword();
        // Example: a certificate with a private key goes through request 2 and then request 3; any
        // other certificate needs only request 1.
        if (hasPrivateKey) {
            byte[] p8 = cert.getPrivateKey();
            byte[] pub = cert.getPublicKey();
            installPrivateKey(alias, p8, pub);
        } else {
            Intent installIntent = KeyChain.createInstallIntent();
            installIntent.putExtra("name", alias);
            // Example: when userCertData is non-null and recognised as X509 it is sent as CERT;
            // otherwise the whole raw data is sent as PKCS12.
            boolean isX509Cert = userCertData != null && CertificateHelper.isX509(userCertData);
            if (isX509Cert) {
                installIntent.putExtra("CERT", userCertData);
            } else {
                installIntent.putExtra("PKCS12", rawData);
            }
            startActivityForResult(installIntent, CERT_INSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success on a single-step install or on the certificate step records the certificate and
        // moves to the next one.
        if ((requestCode == CERT_INSTALL || requestCode == CERT_INSTALL_NO_PASSWORD) && resultCode == RESULT_OK) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onActivityResult] Installed certificate" +
                    instanceId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCertificateImportFinished();
                    processIntents();
                }
            });
        } else if (requestCode == CERT_INSTALL_PRIV_KEY) {
            installNoPasswordIntent(alias, userCertData);
        } else {
            logger.error(
                "[cert][GenericAndroidCertInstallerActivity][onActivityResult] Failed to install certificate " +
                        instanceId + " [%s]", alias);
            // With the policy enabled the queue is kept, so onDestroy may still add a pending
            // action for a certificate with a private key; otherwise the whole queue and both
            // pending action types are cleared.
            if (pendingCertificateStore.isCertificatePolicyEnabled()) {
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If cert import policy is disabled clear all remaining pending certificates
                        pendingCertificateStore.clearPendingCertificates();
                        cleanActions();
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Removes both pending action types this activity creates or depends on, used once the queue
     * is empty or has been cleared.
     */
    private void cleanActions() {
        pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
        pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
    }
}
