package net.quaritor.mobicontrol.encryption;

/**
 * Encryption Manager. It enables/disables/manages storage encryption on different platforms.
 * It will be defined as platform dependent, for each module.
 *
 */
public interface EncryptionManager {
    /**
     * Processors check the matching isSupported method and stored policy before acting, rejecting
     * required-but-unsupported storage first.
     */
    void setExternalStorageEncryption(boolean enableEncryption) throws EncryptionException;

    void setInternalStorageEncryption(boolean enableEncryption) throws EncryptionException;

    boolean isInternalStorageEncrypted();

    boolean isExternalStorageEncrypted();

    boolean isInternalStorageEncryptionSupported();

    boolean isExternalStorageEncryptionSupported();
}
