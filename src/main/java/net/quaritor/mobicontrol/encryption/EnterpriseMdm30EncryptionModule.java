package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Plus from Android 3.0: internal storage is encrypted through the platform's device policy.
 */
@CompatiblePlatform(min = 11)
@Id("encryption")
@PlatformSignatureRequired
public class EnterpriseMdm30EncryptionModule extends MdmEncryptionModule {
    @Override
    protected Class<? extends EncryptionManager> getEncryptionManager() {
        return EnterpriseMdm30EncryptionManager.class;
    }

    @Override
    protected Class<? extends BaseStorageEncryptionProcessor> getEncryptionProcessor() {
        return EnterpriseMdm30StorageEncryptionProcessor.class;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(Boolean.class).annotatedWith(StorageEncryption.class).toProvider(StorageEncryptionSupport.class);
    }

    /**
     * Whether the device can encrypt its storage at all.
     */
    static class StorageEncryptionSupport implements Provider<Boolean> {
        private final DevicePolicyManager devicePolicyManager;

        @Inject
        StorageEncryptionSupport(final DevicePolicyManager devicePolicyManager) {
            this.devicePolicyManager = devicePolicyManager;
        }

        @Override
        public Boolean get() {
            return devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        }
    }
}
