/*
 * Answers encryption queries and requests through the platform DevicePolicyManager, for internal
 * storage only. External storage is reported as neither supported nor encrypted, and requests for
 * it always throw. Internal support needs both the injected StorageEncryption flag and a platform
 * status other than ENCRYPTION_STATUS_UNSUPPORTED. The encrypted check builds on that support
 * check, so a false flag makes internal storage read as unencrypted whatever the platform reports.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

// check device encryption status via getStorageEncryptionStatus

public class EnterpriseMdm30EncryptionManager implements EncryptionManager {
    private final ComponentName deviceAdmin;
    private final DevicePolicyManager devicePolicyManager;
    private final Logger logger;
    /**
     * Injected under the StorageEncryption binding annotation; it gates every internal support and
     * status answer.
     */
    private final boolean isStorageEncryptionSupported;

    @Inject
    public EnterpriseMdm30EncryptionManager(final DevicePolicyManager devicePolicyManager, @Admin ComponentName deviceAdmin,
                                            @StorageEncryption Boolean isStorageEncryptionSupported, Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
        this.isStorageEncryptionSupported = isStorageEncryptionSupported;
        logger.debug("EnterpriseMdm30EncryptionManager started..");
    }

    @Override
    public boolean isInternalStorageEncrypted() {
        // Each call reads the platform status twice, once inside the support check and once here.
        return isInternalStorageEncryptionSupported() && devicePolicyManager.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
    }

    @Override
    public boolean isExternalStorageEncrypted() {
        // for mdm 3.0 is not implemented.
        return false;
    }

    @Override
    public boolean isInternalStorageEncryptionSupported() {
        return isStorageEncryptionSupported && devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    @Override
    public boolean isExternalStorageEncryptionSupported() {
        // for mdm 3.0 is not implemented.
        return false;
    }

    @Override
    public void setInternalStorageEncryption(boolean isEncrypt) throws EncryptionException {
        int deviceEncryptionStatus = devicePolicyManager.getStorageEncryptionStatus();
        // Decryption goes on only while the status is ACTIVE; example: status ACTIVATING with
        // isEncrypt false throws here.
        if (!isEncrypt && deviceEncryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
            throw new EncryptionException(new IllegalStateException("Decryption is requested when encryption state is not active"));
        }

        // Encryption is refused when the status is already ACTIVE or still ACTIVATING; from
        // INACTIVE the request reaches the platform.
        if (isEncrypt && (deviceEncryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
                deviceEncryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING)) {
            throw new EncryptionException(new IllegalStateException("Encryption is requested when encryption state is active"));
        }

        // The returned status is only logged, not checked, so a request the platform refuses
        // raises no exception.
        int result = devicePolicyManager.setStorageEncryption(deviceAdmin, isEncrypt);
        logger.debug("[DPM] setStorageEncryption {isEncrypt=%s}, result=%s", isEncrypt, result);
    }

    @Override
    public void setExternalStorageEncryption(boolean enable) throws EncryptionException {
        throw new EncryptionException("Managed Encryption/Decryption on this device is not supported");
    }
}
