/*
 * Pending action that installs queued certificates on a background executor. Each run takes one of
 * three branches. With the certificate policy disabled, it empties the queue and removes all
 * INSTALL_CERTIFICATE pending actions. With the key store locked, it requests an unlock and
 * installs nothing. Otherwise it installs the first queued certificate, or removes the pending
 * actions when the queue is empty.
 */
package net.quaritor.mobicontrol.cert;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.pendingaction.fragments.InvisiblePendingActionFragment;

public class Mdm40InstallCertPendingActionFragment extends InvisiblePendingActionFragment {
    @Inject
    private KeyStoreLockManager keyStoreLockManager;

    @Inject
    private CredentialStorageManager credentialStorageManager;

    @Inject
    private PendingCertificateStore pendingCertificateStore;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private ExecutorService executorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are injected here rather than through a constructor, so they stay null until
        // onCreate has run.
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    protected void executePendingAction() {
        // The checks and the install call run off the calling thread, so executePendingAction
        // returns before they finish.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!pendingCertificateStore.isCertificatePolicyEnabled()) {
                    pendingCertificateStore.clearPendingCertificates();
                    pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
                } else if (!keyStoreLockManager.isKeyStoreUnlocked()) {
                    keyStoreLockManager.requestUnlock(false);
                } else {
                    final List<PendingCertificateStore.PendingCertificate> certificates = pendingCertificateStore.getPendingCertificates();

                    if (certificates.isEmpty()) {
                        pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
                    }

                    if (!certificates.isEmpty()) {
                        // Only the first certificate in the list is passed to the install call on
                        // each run.
                        showInstallationUI(certificates.get(0));
                    }
                }
            }
        });
    }

    private void showInstallationUI(PendingCertificateStore.PendingCertificate cert) {
        credentialStorageManager.installCertificate(cert.getAlias(), cert.getCertificate(),
                cert.getCertificateType(), cert.getPassword());
    }
}
