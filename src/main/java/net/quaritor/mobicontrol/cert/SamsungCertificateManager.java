/*
 * Parses incoming certificates, checks them against credential storage, and then takes one of
 * three paths. It installs them directly, holds them in the pending store until the key store is
 * usable, or, for non-silent PKCS12 data with a private key, queues them behind an
 * INSTALL_CERTIFICATE pending action and lets CertInstallHandler finish the install. PKCS12
 * installs are also added to the AnyConnect VPN keystore through EnterpriseVpnPolicy before the
 * base class install runs. When credential storage unlocks, queued certificates are replayed on
 * the executor. Deletion falls back to reinstalling under a reformatted alias and deleting again
 * when the base deletion fails.
 */
package net.quaritor.mobicontrol.cert;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnPolicy;
import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;

import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.jetbrains.annotations.Nullable;

@Singleton
@Subscriber
public class SamsungCertificateManager extends BaseCertificateManager {
    private final DeviceAdministrationManager adminManager;
    /**
     * dbStorage and dataStorage are also handed to the base class. Here they are read only by the
     * deletion fallback, to find the metadata record and its stored bytes and password.
     */
    private final CertificateMetadataStorage dbStorage;
    private final CertificateDataStorage dataStorage;
    private final PendingCertificateStore pendingCertificateStore;
    private final PendingActionManager pendingActionManager;
    /**
     * Runs the queued-certificate replay after credential storage unlocks, off the thread that
     * reported the unlock.
     */
    private final ExecutorService executorService;
    private final CertificateStorageSync storageSync;
    /**
     * Gives access to the AnyConnect VPN client-certificate keystore. PKCS12 installs are compared
     * against it and added to it.
     */
    private final EnterpriseVpnPolicy enterpriseVpnPolicy;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public SamsungCertificateManager(CredentialStorageManager credentialStorageManager,
                                     KeyStoreLockManager keyStoreLockManager,
                                     EnterpriseVpnPolicy enterpriseVpnPolicy,
                                     DeviceAdministrationManager adminManager,
                                     CertificateMetadataStorage dbStorage,
                                     CertificateDataStorage dataStorage,
                                     CertificateStorageSync storageSync,
                                     PendingCertificateStore pendingCertificateStore,
                                     PendingActionManager pendingActionManager,
                                     ExecutorService executorService,
                                     MessageBus messageBus,
                                     Context context,
                                     Logger logger) {
        // credentialStorageManager and keyStoreLockManager are held only by the base class and
        // reached through its accessors or its protected field.
        super(keyStoreLockManager, credentialStorageManager, dbStorage, dataStorage,
                pendingCertificateStore, messageBus, context, logger);
        this.adminManager = adminManager;
        this.dbStorage = dbStorage;
        this.dataStorage = dataStorage;
        this.pendingCertificateStore = pendingCertificateStore;
        this.pendingActionManager = pendingActionManager;
        this.executorService = executorService;
        this.storageSync = storageSync;
        this.enterpriseVpnPolicy = enterpriseVpnPolicy;
        this.messageBus = messageBus;
        this.context = context;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void receiveLifePostStartup(Message message) {
        // Sync runs only when this message carries the post-startup destination and the agent is
        // currently device admin; any other message is ignored.
        if (message.isSameDestination("net.quaritor.mobicontrol.lifecycle.post_startup") && adminManager.isAdminActive()) {
            storageSync.sync();
        }
    }

    /**
     * Walks the pending store once. Each certificate that is silent or has no private key is
     * removed and resubmitted through addCertificate. Non-silent certificates with a private key
     * stay in the store, and the last one seen is passed to showInstallationUI.
     */
    private void installQueuedCertificates() {
        List<PendingCertificateStore.PendingCertificate> certificates = pendingCertificateStore.getPendingCertificates();
        PendingCertificateStore.PendingCertificate certWithPrivateKey = null;
        for (PendingCertificateStore.PendingCertificate cert : certificates) {
            if (cert.isNotSilent() && cert.hasPrivateKey()){
                certWithPrivateKey = cert;
            } else {
                // The entry leaves the store before the install attempt, so if storage is still
                // unusable addCertificate can queue it again.
                pendingCertificateStore.removePendingCertificate(cert.getIssuerDn(), cert.getSerialNumber());
                addCertificate(cert.getAlias(), cert.getCertificate(), cert.getCertificateType(),
                        cert.getPassword(), cert.getInstallationType());
            }
        }
        if (certWithPrivateKey != null){
            showInstallationUI(certWithPrivateKey);
        }
    }

    /**
     * Returns true on every path. With unusable storage it only logs. With the alias already
     * installed it runs a storage sync instead of reinstalling. Otherwise it hands the stored
     * alias and password to CertInstallHandler.install.
     */
    private boolean showInstallationUI(PendingCertificateStore.PendingCertificate cert) {

        final Logger logger = getLogger();
        final String tag = getTag();

        KeyStoreState storageStatus = getKeyStoreLockManager().getKeyStoreState();
        if (storageStatus != KeyStoreState.USABLE) {
            logger.warn("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", tag, storageStatus);
        } else {
            final String alias = cert.getAlias();
            if (getCredentialStorageManager().isCertificateInstalled(alias)) {
                logger.warn("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..", tag);
                performCertificateSync();
            } else {
                CertInstallHandler.install(context, logger, cert.getAlias(), cert.getPassword());
            }
        }
        return true;
    }

    @Override
    protected void performCertificateSync() {
        storageSync.sync();
    }

    @Override
    protected boolean doCertificateInstallation(byte[] data, String certificateType, String password, CertificateMetadata certificateMetadata, String alias) {
        final Logger logger = getLogger();
        if (certificateType.equals("PKCS12"))
        {
            CertificateInfo certificateInfo = findCertificateInfo(data);
            if(certificateInfo == null) {
                //[Samsung-Certificates] Install into the AnyConnect VPN keystore when not already present there
                boolean installed = enterpriseVpnPolicy.installClientCertificate("anyconnect", data, password);
                if(installed) {
                    logger.debug("[%s] Installed CERT with alias {%s} into the AnyConnect VPN keystore", getClass().getSimpleName(), alias);
                } else {
                    logger.error("[%s] Failed to install CERT with alias {%s} into the AnyConnect VPN keystore", getClass().getSimpleName(), alias);
                }
            }
        }
        return super.doCertificateInstallation(data, certificateType, password, certificateMetadata, alias);
    }

    /**
     * Turns a keystore entry into its encoded bytes, for comparison in findCertificateInfo.
     */
    private byte[] toArrayOfByte(CertificateInfo certificate) {
        byte[] buffer;
        try {
            buffer = certificate.getCertificate().getEncoded();
        } catch (CertificateEncodingException e) {
            // An empty encoding never matches, so the certificate is treated as not found
            buffer = new byte[0];
        }
        return buffer;
    }

    /**
     * Scans the AnyConnect client certificates in order and returns the first whose encoding
     * equals certEncoded. Returns null when the policy gives a null list, an empty list, or no
     * match.
     */
    private CertificateInfo findCertificateInfo(byte[] certEncoded) {
        List<CertificateInfo> certificateInfoList = enterpriseVpnPolicy.getClientCertificates("anyconnect");
        CertificateInfo result = null;
        if (certificateInfoList != null) {
            for (CertificateInfo certificateInfo : certificateInfoList) {
                if (Arrays.equals(toArrayOfByte(certificateInfo),certEncoded)) {
                    result = certificateInfo;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Queues the certificate with its key material. The INSTALL_CERTIFICATE pending action is
     * added only when none exists yet, so several queued certificates share a single action.
     */
    protected void addCertToPendingList(byte[] data, String certificateType, String password,
                                        String issuerCn, String serialNumber, String alias, @Nullable byte[] publicKey,
                                        @Nullable byte[] privateKey, String installType) {
        addForPendingInstall(data, certificateType, password, issuerCn,
                serialNumber, alias, publicKey, privateKey, installType);
        if(pendingActionManager.getPendingActionsByType(PendingActionType.INSTALL_CERTIFICATE).isEmpty()) {
            pendingActionManager.add(new PendingAction(PendingActionType.INSTALL_CERTIFICATE,
                    context.getString(R.string.pending_certificate_installation_label),
                    context.getString(R.string.pending_certificate_installation_detail)));
        }
    }

    /**
     * Installs only the CA entries of the chain, all under the same alias. Every entry must be an
     * X509Certificate, or the cast throws ClassCastException. An encoding failure is logged and
     * the loop goes on to the next entry.
     */
    public void installCaCertificateFromChain(Certificate[] chain, String alias) {

        for (Certificate ca : chain) {
            X509Certificate cert = (X509Certificate) ca;
            if (CertificateHelper.isCA(cert)) {
                try {
                    credentialStorageManager.installCertificate(alias, cert.getEncoded(),
                            "CACERT_", "");
                } catch (CertificateEncodingException e) {
                    getLogger().error("[%s][installCertificateChain] error :", e);
                }
            }
        }
    }

    @Override
    protected void removePendingActions() {
        pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
    }

    /**
     * Returns false only when the data cannot be parsed, or when a key-bearing PKCS12 arrives on
     * an SDK below Ice Cream Sandwich. Every other path returns true, including an already
     * installed alias. fileName appears only in the parse-failure message; installs use the alias
     * from the parsed metadata.
     */
    @Override
    public boolean addCertificate(String fileName, byte[] data, String certificateType, final String password,
                                  String installType) {

        final Logger logger = getLogger();
        final String tag = getTag();

        Optional<CertificateMetadata> certificateMetadataOptional = CertificateHelper.fromRawData(data, password);

        boolean result;
        if (!certificateMetadataOptional.isPresent()) {
            logger.error("[cert][%s][addCertificate] Cannot convert data into cert object fileName[%s]", tag, fileName);

            // The parse failure is sent on the message bus as a DEVICE_ERROR, with the file name
            // in braces after the unknown-certificate text.
            messageBus.sendMessageSilently(
                    DsMessage.make(context.getString(R.string.certificate_install_fail,
                            context.getString(R.string.unknown) + " {" + fileName + "}"),
                            McEvent.DEVICE_ERROR, LogLevel.ERROR));
            result = false;
        } else {
            CertificateMetadata certificateMetadata = certificateMetadataOptional.get();

            final String alias = certificateMetadata.getAlias();
            if (credentialStorageManager.isCertificateInstalled(alias)) {
                logger.warn("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..", tag);
                performCertificateSync();
                result = true;
            } else {
                // The type detected from the bytes overrides the caller's type. For example, if
                // the caller names another type but the bytes are PKCS12, the PKCS12 branch below
                // is taken.
                String certType = CertificateHelper.getCertificateType(data, password);

                String actualCertificateType = certificateType;
                if (!certType.equals(certificateType)) {
                    actualCertificateType = certType;
                    logger.warn("[cert][%s][addCertificate] Corrected Certificate type to %s", tag, certType);
                }
                boolean needPendingInstall = false;
                // An unusable key store does not fail the call. The flag only redirects the silent
                // or non-PKCS12 path to the pending store instead of installing.
                KeyStoreState storageStatus = getKeyStoreLockManager().getKeyStoreState();
                if (storageStatus != KeyStoreState.USABLE) {
                    logger.warn("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", tag, storageStatus);
                    needPendingInstall = true;
                }

                //[Samsung-Certificates] Non-silent PKCS12 certs with private keys are queued for user-driven installation.
                if("silent".equalsIgnoreCase(installType) || !actualCertificateType.equalsIgnoreCase("PKCS12")) {
                    if (needPendingInstall) {
                        // Stored without public or private key bytes. The replay after unlock
                        // resubmits it through addCertificate.
                        addForPendingInstall(data, actualCertificateType, password,
                                CertificateHelper.getCommonName(certificateMetadata.getIssuerDN()),
                                certificateMetadata.getSerialNumber(), alias, null, null, installType);
                    } else {
                        doCertificateInstallation(data, actualCertificateType, password,
                                certificateMetadata, alias);
                    }

                } else {
                    try {
                        // CertInstallHandler reads data with the password to report a private key
                        // and to expose the chain and keys. A CertificateException is logged, and
                        // the call still ends with true.
                        CertInstallHandler helper = new CertInstallHandler(logger, ByteBuffer.wrap(data), password);
                        if (helper.hasPrivateKey()) {
                            if (Build.VERSION.SDK_INT >= AndroidPlatform.ICE_CREAM_SANDWICH.getVersion()) {
                                String issuer = CertificateHelper.getCommonName(certificateMetadata.getIssuerDN());
                                String serial = certificateMetadata.getSerialNumber();
                                // CA certificates from the chain are installed right away, before
                                // the leaf and its keys are queued for the user-driven install.
                                installCaCertificateFromChain(helper.getCertificateChain(), alias);
                                addCertToPendingList(data, actualCertificateType, password, issuer, serial, alias, helper.getPublicKey(), helper.getPrivateKey(), installType);
                                return true;
                            } else {
                                logger.error("[ImportCertificateCommand][execute] feature is not supported for [%s]", certificateMetadata.getSerialNumber());
                                final String errorMsg = "";
                                messageBus.sendMessageSilently(DsMessage.make(errorMsg,
                                        McEvent.FEATURE_NOT_SUPPORTED, LogLevel.ERROR));
                                return false;
                            }
                        }
                    } catch (CertificateException e) {
                        logger.error("Exception", e);
                    }

                }

                result = true;
            }
        }
        return result;
    }

    /**
     * When the base deletion fails, the metadata is looked up and a dirty deletion is tried. The
     * record is removed from dbStorage only if that succeeds. Returns false when the record is
     * missing or the dirty deletion fails.
     */
    @Override
    public boolean deleteCertificate(String issuerCn, String serialNumber) {
        boolean result = true;
        if (!super.deleteCertificate(issuerCn, serialNumber)) {
            CertificateMetadata metadata = dbStorage.findCertificate(issuerCn, serialNumber);
            if (metadata != null && dirtyCertificateDeletion(metadata, issuerCn, serialNumber)) {
                dbStorage.removeCertificate(metadata);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reinstalls the stored bytes under the alias from CertInstallHandler.formatAlias, the same
     * form SamsungDeviceCertMetadata gives native certificates, then retries the base deletion.
     * Missing data or a missing password makes it return true without touching storage, so
     * deleteCertificate still drops the metadata record.
     */
    private boolean dirtyCertificateDeletion(CertificateMetadata metadata, String issuerCn, String serialNumber) {
        boolean result = true;
        getLogger().warn("[%s][deleteCertificate] : delete certificate in dirty way ...", getClass());
        byte[] data = dataStorage.getData(metadata);
        if (data == null) {
            getLogger().warn("[%s][deleteCertificate] : data is null. nothing to delete");
        } else {
            String password = dataStorage.getPassword(metadata);
            if (password == null) {
                getLogger().warn("[%s][deleteCertificate] : password is null. nothing to delete");
            } else {
                String certType = CertificateHelper.getCertificateType(data, password);
                String alias = CertInstallHandler.formatAlias(metadata.getAlias());
                // The alias is changed on the metadata object itself, so the base install and
                // delete that follow both see the reformatted alias.
                metadata.setAlias(alias);
                super.doCertificateInstallation(data, certType, password, metadata, alias);
                result = super.deleteCertificate(issuerCn, serialNumber);
            }
        }
        return result;
    }

    @Override
    protected void onCredentialStorageUnlocked() {
        // The work runs on the executor. The credential-unlock pending action is dropped first,
        // and the queued certificates are replayed after it.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
                installQueuedCertificates();
            }
        });

    }
}
