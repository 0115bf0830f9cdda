/*
 * EncryptionManager that reports every storage as unsupported and unencrypted and ignores every
 * request to change encryption.
 */
package net.quaritor.mobicontrol.encryption;

@Deprecated
public class GenericEncryptionManager implements EncryptionManager {
    @Override
    public boolean isInternalStorageEncrypted() {
        return false;
    }

    @Override
    public boolean isExternalStorageEncrypted() {
        return false;
    }

    @Override
    public boolean isInternalStorageEncryptionSupported() {
        return false;
    }

    @Override
    public boolean isExternalStorageEncryptionSupported() {
        return false;
    }

    @Override
    public void setInternalStorageEncryption(boolean enable) {
    }

    @Override
    public void setExternalStorageEncryption(boolean enable) {
    }
}
