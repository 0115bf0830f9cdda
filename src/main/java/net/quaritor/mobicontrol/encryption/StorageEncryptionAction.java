package net.quaritor.mobicontrol.encryption;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.Nullable;

/**
 * NONE means nothing is pending for that storage. ENCRYPT and DECRYPT both count as pending.
 */
public enum StorageEncryptionAction {
    NONE,
    ENCRYPT,
    DECRYPT;

    /**
     * Maps string to StorageEncryptionAction
     *
     * @param str String to convert
     * @return StorageEncryptionAction  if found
     */
    public static Optional<StorageEncryptionAction> forName(final @Nullable String str) {
        return EnumUtils.forName(StorageEncryptionAction.class, str);
    }
}
