/*
 * Pending-action fragment that, when executed, processes queued certificate installs on the
 * executor. If the certificate policy is off, it clears the queue and its INSTALL_CERTIFICATE
 * action. If the key store is locked, it requests an unlock and installs nothing yet. Otherwise it
 * replays the queued certificates through the injected CertificateManager. Dependencies are
 * field-injected in onCreate, so executePendingAction depends on onCreate having run first.
 */
package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;
import net.quaritor.mobicontrol.service.ServiceCommand;

public class SamsungInstallCertPendingActionFragment extends InvisiblePendingActionFragment {
    @Inject
    private CertificateManager certificateManager;

    @Inject
    private PendingCertificateStore pendingCertificateStore;

    @Inject
    private KeyStoreLockManager keyStoreLockManager;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private CredentialStorageManager credentialStorageManager;

    @Inject
    private MessageBus messageBus;

    @Inject
    private Logger logger;

    @Inject
    private ExecutorService executorService;

    @Inject
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field injection happens here, after super.onCreate; until then every @Inject field is
        // null.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        // The checks run off the calling thread in a fixed order: policy first, then lock state,
        // then install.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!pendingCertificateStore.isCertificatePolicyEnabled()) {
                    pendingCertificateStore.clearPendingCertificates();
                    pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
                } else if (!keyStoreLockManager.isKeyStoreUnlocked()) {
                    // The queue is left untouched, so a later execution after unlocking can
                    // install it.
                    keyStoreLockManager.requestUnlock(false);
                } else {
                    installQueuedCertificates();
                }
            }
        });
    }

    /**
     * Mirrors SamsungCertificateManager.installQueuedCertificates but installs through the
     * injected CertificateManager. Only the last non-silent certificate with a private key gets
     * the UI in a pass.
     */
    private void installQueuedCertificates() {
        List<PendingCertificateStore.PendingCertificate> certificates = pendingCertificateStore.getPendingCertificates();
        PendingCertificateStore.PendingCertificate certWithPrivateKey = null;
        for (PendingCertificateStore.PendingCertificate cert : certificates) {
            if (cert.isNotSilent() && cert.hasPrivateKey()){
                certWithPrivateKey = cert;
            } else {
                // The entry is removed before the manager call, so the manager can queue it again
                // if storage is unusable.
                pendingCertificateStore.removePendingCertificate(cert.getIssuerDn(), cert.getSerialNumber());
                certificateManager.addCertificate(cert.getAlias(), cert.getCertificate(), cert.getCertificateType(),
                        cert.getPassword(), cert.getInstallationType());
            }
        }
        if (certWithPrivateKey != null){
            showInstallationUI(certWithPrivateKey);
        }
    }

    /**
     * Makes the same decisions as the manager's version, except that an already installed alias
     * sends a SEND_DEVICEINFO service command instead of running a storage sync. Returns true on
     * every path.
     */
    private boolean showInstallationUI(PendingCertificateStore.PendingCertificate cert) {

        final String tag = getTag();

        KeyStoreState storageStatus = keyStoreLockManager.getKeyStoreState();
        if (storageStatus != KeyStoreState.USABLE) {
            logger.warn("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", tag, storageStatus);
        } else {
            final String alias = cert.getAlias();
            if (credentialStorageManager.isCertificateInstalled(alias)) {
                logger.warn("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..", tag);
                messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
            } else {
                CertInstallHandler.install(context, logger, cert.getAlias(), cert.getPassword());
            }
        }
        return true;
    }
}
