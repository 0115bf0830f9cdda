package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.encryption.BaseStorageEncryptionProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} used to add encryption information.<br>
 *
 * <code>
 *     HardwareEncryptionCaps
 *          *Description: This field holds value, which determines the device's hardware encryption capabilities as well as the status of existing encryption (if any).*
 *              Range: Sum of the following flags:
 *                  - 0: Unknown
 *                  - 1: Internal Storage Capable
 *                  - 2: External Storage Capable
 *                  - 4: Internal Storage Encrypted
 *                  - 8: External Storage Encrypted
 *
 *                  ***Power of 2!!!** A logical OR of all supported options will be included (15 as in all are capable and active).
 *     </code>
 */
public class EncryptionStatus implements SnapshotItem {

    public static final int SNAPSHOT_ENCRYPTION_UNKNOWN_BITFLAG = 0;
    public static final int SNAPSHOT_INTERNAL_ENCRYPTION_SUPPORTED_BITFLAG = 1;
    public static final int SNAPSHOT_EXTERNAL_ENCRYPTION_SUPPORTED_BITFLAG = 2;
    public static final int SNAPSHOT_INTERNAL_ENCRYPTED_BITFLAG = 4;
    public static final int SNAPSHOT_EXTERNAL_ENCRYPTED_BITFLAG = 8;

    public static final String NAME = "HardwareEncryptionCaps";

    private final BaseStorageEncryptionProcessor encryptionProcessor;
    private final DeviceManager deviceManager;

    @Inject
    EncryptionStatus(final BaseStorageEncryptionProcessor encryptionProcessor, final DeviceManager deviceManager) {
        this.encryptionProcessor = encryptionProcessor;
        this.deviceManager = deviceManager;
    }

    @Override
    public void add(final KeyValueString items) {
        // Each flag is a distinct power of two and each is added at most once, so the sum equals a
        // bitwise OR, ranging 0 to 15. For example, internal capable and encrypted with no
        // external storage gives 1 + 4 = 5.
        int bitFlag = SNAPSHOT_ENCRYPTION_UNKNOWN_BITFLAG;
        bitFlag += isInternalEncryptionSupported() ? SNAPSHOT_INTERNAL_ENCRYPTION_SUPPORTED_BITFLAG : 0;
        bitFlag += isExternalEncryptionSupported() ? SNAPSHOT_EXTERNAL_ENCRYPTION_SUPPORTED_BITFLAG : 0;
        bitFlag += encryptionProcessor.isInternalStorageEncrypted() ? SNAPSHOT_INTERNAL_ENCRYPTED_BITFLAG : 0;
        // This flag comes straight from the processor without the presence check used for flag 2,
        // so 8 can be set while 2 is clear.
        bitFlag += encryptionProcessor.isExternalStorageEncrypted() ? SNAPSHOT_EXTERNAL_ENCRYPTED_BITFLAG : 0;

        items.addString(NAME, String.valueOf(bitFlag));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * Bit 1 depends only on the processor's capability report.
     */
    private boolean isInternalEncryptionSupported() {
        return encryptionProcessor.isInternalStorageEncryptionSupported();
    }

    private boolean isExternalEncryptionSupported() {
        // External support counts only when external storage is present, so flag 2 stays clear
        // without it even if the processor reports support.
        return encryptionProcessor.isExternalStorageEncryptionSupported() && deviceManager.isExternalStoragePresent();
    }
}
