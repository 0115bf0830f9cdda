/*
 * Installs and deletes certificates in the device credential storage, and keeps a parallel record
 * of each certificate's metadata and raw data. While the key store is not usable, certificates go
 * into a pending store and an unlock is requested. installPendingCertificates later drains that
 * store once storage is usable, or discards it when the certificate policy is disabled. Bus
 * messages about password setting or user presence trigger onCredentialStorageUnlocked if the key
 * store is unlocked. Subclasses supply the pending-action, sync and unlock hooks, and may override
 * metadata parsing, installation and pending storage.
 */
package net.quaritor.mobicontrol.cert;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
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
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Subscriber
public abstract class BaseCertificateManager implements CertificateManager {

	private final KeyStoreLockManager keyStoreLockManager;
	protected final CredentialStorageManager credentialStorageManager;
	private final CertificateMetadataStorage certificateMetadataStorage;
	private final CertificateDataStorage dataStorage;
	/**
	 * Holds certificates waiting for usable storage; when it becomes empty, removePendingActions
	 * is called.
	 */
	private final PendingCertificateStore pendingCertificateStore;

	private final MessageBus messageBus;
	private final Context context;
	private final Logger logger;

	public BaseCertificateManager(
            final KeyStoreLockManager keyStoreLockManager,
            final CredentialStorageManager credentialStorageManager,
            final CertificateMetadataStorage certificateMetadataStorage,
            final CertificateDataStorage dataStorage,
            final PendingCertificateStore pendingCertificateStore,
            final MessageBus messageBus,
            final Context context,
            final Logger logger) {

		this.keyStoreLockManager = keyStoreLockManager;
		this.credentialStorageManager = credentialStorageManager;
		this.certificateMetadataStorage = certificateMetadataStorage;
		this.dataStorage = dataStorage;
		this.pendingCertificateStore = pendingCertificateStore;
		this.messageBus = messageBus;
		this.context = context;
		this.logger = logger;
	}

	/**
	 * Runtime subclass name, used as the tag in log lines.
	 */
	protected String getTag() {
		return this.getClass().getSimpleName();
	}
	protected Logger getLogger() {
		return logger;
	}

	protected CredentialStorageManager getCredentialStorageManager() {
		return credentialStorageManager;
	}

	public KeyStoreLockManager getKeyStoreLockManager() {
		return keyStoreLockManager;
	}

	/*  (non-Javadoc)
	 * @see net.quaritor.mobicontrol.cert.CertificateManager#addCertificate(java.lang.String, byte[], java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
    public boolean addCertificate(final String fileName, final byte[] data, final String certificateType, final String password, final String installType) {
	    // Returns false when the data cannot be parsed or storage is unusable (the latter case is
	    // queued for later). Returns true when the alias is already installed, and otherwise the
	    // result of installation. fileName only names the certificate in the parse error message.
	    boolean result = true;
	    Optional<CertificateMetadata> opCertMetadata = getCertificateMetaData(data, password);
	    if (! isMetadataPresent(fileName, opCertMetadata)) {
	        result = false;
	    } else {
            CertificateMetadata certificateMetadata = getCertificateMetadata(opCertMetadata);
            if (certificateMetadata == null) {
                logger.warn("[BaseCertificateManager][addCertificate] No certificate metadata found");
                result = false;
            } else {
                final String newAlias = certificateMetadata.getAlias();
                if (! isCredentialStorageUsable(data, certificateType, password, certificateMetadata)) {
                    result = false;
                } else if (isCertificateAlreadyInstalled(data, password, certificateMetadata, newAlias)) {
                    result = true;
                } else {
                    // The type detected from the data takes precedence over the declared one for
                    // installation, but a failed install is queued with the declared type.
                    final String certType = CertificateHelper.getCertificateType(data, password);
                    final String actualCertificateType = getActualCertificateType(certificateType, certType);
                    result = doCertificateInstallation(data, actualCertificateType, password, certificateMetadata, newAlias);
                    if (! result) {
                        addForPendingInstall(data, certificateType, password,
                                CertificateHelper.getCommonName(certificateMetadata.getIssuerDN()),
                                certificateMetadata.getSerialNumber());
                    }
                    // Runs only on the install path and after any re-queue above, so
                    // removePendingActions fires only when nothing remains pending.
                    removePendingActionIfAllHaveBeenInstalled();
                }
            }
        }
		return result;
	}

    @Nullable
    private CertificateMetadata getCertificateMetadata(@NotNull Optional<CertificateMetadata> opCertMetadata) {
        CertificateMetadata certificateMetadata = null;
        if (opCertMetadata.isPresent()) {
            certificateMetadata = opCertMetadata.orNull();
        }
        return certificateMetadata;
    }

    /**
     * Named as a check but also acts: when the state is not USABLE it logs, queues the certificate
     * as pending under the issuer's common name and serial number, and addForPendingInstall then
     * requests an unlock.
     */
    private boolean isCredentialStorageUsable(byte[] data, String certificateType, String password, CertificateMetadata certificateMetadata) {
        boolean usable = true;
        final KeyStoreState storageStatus = keyStoreLockManager.getKeyStoreState();
        if (storageStatus != KeyStoreState.USABLE) {
            logger.warn("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", getTag(), storageStatus);
            addForPendingInstall(data, certificateType, password,
                    CertificateHelper.getCommonName(certificateMetadata.getIssuerDN()),
                    certificateMetadata.getSerialNumber());
            usable = false;
        }
        return usable;
    }

    /**
     * When metadata is absent, sends a DEVICE_ERROR message whose text names the certificate as
     * unknown, followed by the file name in braces.
     */
    private boolean isMetadataPresent(String alias, Optional<CertificateMetadata> opCertMetadata) {
        boolean present = false;
        if (!opCertMetadata.isPresent()) {
            logger.warn("[%s][addCertificate] Cannot read X509 certificate " +
                    "from raw data, probably it is CERT, \nconstructed alias " +
                    "from CERT name as %s", getTag(), alias);
            messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.certificate_install_fail,context.getString(R.string.unknown)+" {"+alias+"}"), McEvent.DEVICE_ERROR, LogLevel.ERROR));
        } else {
            present = true;
        }
        return present;
    }

    /**
     * When the alias already exists, ensures the metadata and data are recorded without
     * duplicates, then asks the subclass for a certificate sync before reporting the certificate
     * installed.
     */
    private boolean isCertificateAlreadyInstalled(byte[] data, String password, CertificateMetadata certificateMetadata, String newAlias) {
        boolean installed = true;
        if (credentialStorageManager.isCertificateInstalled(newAlias)) {
            logger.warn("[cert][%s][addCertificate] Certificate already installed, "
                    + "performing CERT sync ..", getTag());
            checkInCertificateStorage(certificateMetadata, data, password);
            performCertificateSync();
        } else {
            installed = false;
        }
        return installed;
    }

    /**
     * Example: declared type A with detected type B yields B and a warning; equal types return the
     * declared value unchanged.
     */
    private String getActualCertificateType(String certificateType, String certType) {
        String actualCertificateType = certificateType;
        if (!certType.equals(certificateType)) {
            actualCertificateType = certType;
            logger.warn("[cert][%s][addCertificate] Corrected Certificate type to %s", getTag(), certType);
        }
        return actualCertificateType;
    }

    private void removePendingActionIfAllHaveBeenInstalled() {
        if (pendingCertificateStore.getPendingCertificates().isEmpty()) {
            removePendingActions();
        }
    }

    /*  (non-Javadoc)
	 * @see net.quaritor.mobicontrol.cert.CertificateManager#deleteCertificate(java.lang.String, java.lang.String)
	 */
	@Override
    public boolean deleteCertificate(final String name, final String serialNumber) {

		// The pending entry is dropped before the installed copy is looked up, so a certificate
		// still waiting for storage is cancelled even when nothing is installed. Emptying the
		// store also cancels the unlock request.
		pendingCertificateStore.removePendingCertificate(name, serialNumber);
		if (pendingCertificateStore.getPendingCertificates().isEmpty()) {
			keyStoreLockManager.cancelUnlock();
			removePendingActions();
		}

		boolean removed = false;

		try {
			final CertificateMetadata metadata = certificateMetadataStorage.findCertificate(name, serialNumber);
			if (metadata == null) {
				logger.warn("[cert][%s][deleteCertificate] Nothing to delete cert[%s]", getTag(), serialNumber);
			} else {
				// Removal is tried in both the private and the CA store under the same alias.
				// Either success counts, and only then is the metadata record deleted.
				final boolean removedPrivateCert = credentialStorageManager.removeCertificate(metadata.getAlias(), false);
				final boolean removedCaCert = credentialStorageManager.removeCertificate(metadata.getAlias(), true);
				removed = removedPrivateCert | removedCaCert;
				if (removed) {
					logger.info("[cert][%s][deleteCertificate] Certificate deleted [%s]", getTag(), serialNumber);
					certificateMetadataStorage.removeCertificate(metadata);
				} else {
					logger.error("[cert][%s][deleteCertificate] Failed to delete certificate [%s]", getTag(), metadata.getAlias());
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the current value of removed is returned, so a failure
			// after a successful credential removal still reports true.
			logger.error(String.format("[cert][%s][deleteCertificate] General error in deleting CERT", getTag()), e);
		}

		return removed;
	}

    /**
     * The lookup uses the issuer's common name and serial number. Metadata and data are written
     * only when no record exists, so repeated installs of one certificate add no duplicates.
     */
    private void checkInCertificateStorage(final CertificateMetadata metadata, final byte[] data, final String password) {
        if (certificateMetadataStorage.findCertificate(CertificateHelper.getCommonName(metadata.getIssuerDN()), metadata.getSerialNumber()) == null) {
            certificateMetadataStorage.addCertificate(metadata);
            dataStorage.storeData(metadata, data, password);
        }
    }

	/**
	 * Overridable parsing step; the default reads metadata from the raw bytes with the password
	 * via CertificateHelper.
	 */
	protected Optional<CertificateMetadata> getCertificateMetaData(byte[] data, String password) {
	    return CertificateHelper.fromRawData(data, password);
	}

    /**
     * Metadata and data are recorded, and a device-info send is requested on the message bus, only
     * after the credential storage accepts the certificate. On refusal nothing is stored and false
     * is returned.
     */
    protected boolean doCertificateInstallation(byte[] data, String certificateType,
    		String password, CertificateMetadata certificateMetadata, String newAlias) {
		boolean installed = false;
		if (credentialStorageManager.installCertificate(newAlias, data, certificateType, password)) {
			certificateMetadataStorage.addCertificate(certificateMetadata);
			dataStorage.storeData(certificateMetadata, data, password);

            notifySuccessfulInstallation();
			installed = true;
        }
        return installed;
    }

    private void notifySuccessfulInstallation() {
        logger.warn("[BaseCertificateManager][notifySuccessfulInstallation] Sending device info");
        messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

	@Override
	public List<CertificateMetadata> listCertificates() {
		return certificateMetadataStorage.getCertificates();
	}

	/**
	 * Installs pending certificates.
	 */
	protected void installPendingCertificates() {

		List<PendingCertificateStore.PendingCertificate> certificates = pendingCertificateStore.getPendingCertificates();
		// With the certificate policy disabled, pending certificates are discarded without any
		// install attempt and the unlock request is cancelled.
		if (!pendingCertificateStore.isCertificatePolicyEnabled()) {
			logger.warn("[%s] Cancelled pending CERTs as policy is disabled!", getTag());
			pendingCertificateStore.clearPendingCertificates();
			keyStoreLockManager.cancelUnlock();
		} else {
			final KeyStoreState credentialStatus = keyStoreLockManager.getKeyStoreState();
			// Storage is usable, so the unlock request is no longer needed. Each pending
			// certificate goes through addCertificate, using an alias built from its issuer's
			// common name and serial number as the file name.
			if (credentialStatus == KeyStoreState.USABLE) {
				keyStoreLockManager.cancelUnlock();
				if (! certificates.isEmpty()) {
					logger.debug("[%s] Installing pending CERTs, count=%s", getTag(), certificates.size());
					for (PendingCertificateStore.PendingCertificate cert : certificates) {
						if (!addCertificate(CertificateHelper.createAlias(
								CertificateHelper.getCommonName(cert.getIssuerDn()),
								cert.getSerialNumber()),
								cert.getCertificate(),
								cert.getCertificateType(),
								cert.getPassword(),
								cert.getInstallationType())) {
							logger.error("[%s][addCertificate] Failed to install certificate with alias '%s'", getTag(), cert.getAlias());
							messageBus.sendMessageSilently(DsMessage.make(context.getString(R.string.certificate_install_fail, cert.getAlias()), McEvent.DEVICE_ERROR, LogLevel.ERROR));
						}
					}
					// The store is cleared after the loop whatever each install returned; failures
					// are reported only through the log and a DEVICE_ERROR message.
					pendingCertificateStore.clearPendingCertificates();
					logger.warn("[%s] Cleared pending CERTs ..", getTag());
				}
			} else {
				// When storage is not usable and certificates are waiting, an unlock is requested;
				// with nothing pending, this branch does nothing.
				if (! certificates.isEmpty()) {
					logger.warn("[%s] Cannot install pending CERTs, storage status=%s", getTag(), credentialStatus);
					logger.debug("[%s] Requesting storage unlock ..", getTag());
                    keyStoreLockManager.requestUnlock(false);
				}
			}
		}
	}

	/**
	 * Short form used by the install paths above. The alias is derived from the issuer value and
	 * serial number, no key bytes are kept, and the install type is fixed to silent. Callers here
	 * pass the issuer's common name as issuerDN.
	 */
	private void addForPendingInstall(final byte[] data, final String certificateTypeName, final String password, final String issuerDN, final String serialNumber) {
		addForPendingInstall(data, certificateTypeName, password, issuerDN, serialNumber,
				CertificateHelper.createAlias(issuerDN, serialNumber),
				null /* publicKey */, null /* privateKey */, "silent");
	}

	protected void addForPendingInstall(final byte[] data, final String certificateTypeName, final String password,
			final String issuerDN, final String serialNumber,
			final String alias, final @Nullable byte[] publicKey, final @Nullable byte[] privateKey, final String installType) {

		// Entries are unique by issuer and serial number; a second request for the same pair keeps
		// the first entry, including its password and type.
		if (pendingCertificateStore.findPendingCertificate(issuerDN, serialNumber) == null) {
			logger.info("[%s][addForPendingInstall] Storing cert '%s-%s' for later installation", getTag(), issuerDN, serialNumber);
			pendingCertificateStore.addPendingCertificate(issuerDN, serialNumber,
					data, certificateTypeName, password,
					alias, publicKey, privateKey, installType);
		} else {
			logger.info("[BaseCertificateManager][addForPendingInstall] Certificate '%s-%s' is already in pending storage", issuerDN, serialNumber);
		}

		// The unlock is requested whenever storage is not usable, even when the certificate was
		// already pending.
		if (keyStoreLockManager.getKeyStoreState() != KeyStoreState.USABLE) {
			logger.warn("[%s][addForPendingInstall] Requesting credential storage to be unlocked!", getTag());
			keyStoreLockManager.requestUnlock(false);
		}
	}

	/**
	 * Subscribed to three broadcast actions. The test uses isKeyStoreUnlocked rather than the
	 * USABLE state, and the subclass hook runs only when that test is true.
	 */
	@Subscribe(value = {
			@To(value = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
			@To(value = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
			@To(value = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")
	})
	public void receive(final Message message) {
		getLogger().debug("[%s][receive] Got message: %s", getTag(), message);
        if (getKeyStoreLockManager().isKeyStoreUnlocked()) {
            onCredentialStorageUnlocked();
        }
    }

	/**
	 * Called when the pending store is empty after an install attempt or a deletion.
	 */
	protected abstract void removePendingActions();
	/**
	 * Called when a certificate being added already exists under its alias.
	 */
	protected abstract void performCertificateSync();
    /**
     * Called from receive when a subscribed message arrives and the key store is unlocked.
     */
    protected abstract void onCredentialStorageUnlocked();
}
