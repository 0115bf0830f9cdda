package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.MiscPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Querying encryption status on MiscPolicy may throw a SecurityException;
 * in that case the storage is reported as not encrypted.
 */
public class MdmV1EncryptionManager extends BaseMdmEncryptionManager {

    @Inject
    public MdmV1EncryptionManager(MiscPolicy misc, Logger logger) {
        super(misc, logger);
    }

    @Override
    public boolean isInternalStorageEncrypted() {
        // A SecurityException is reported as not encrypted rather than propagated.
        try {
            return getMisc().isInternalStorageEncrypted();
        } catch (SecurityException e) {
            getLogger().warn("[MdmV1EncryptionManager][isInternalStorageEncrypted] No permissions. " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean isExternalStorageEncrypted() {
        try {
            return getMisc().isExternalStorageEncrypted();
        } catch (SecurityException e) {
            getLogger().warn("[MdmV1EncryptionManager][isExternalStorageEncrypted] No permissions. " + e.getMessage());
            return false;
        }
    }

    /**
     * Support is always reported as true. Callers therefore rely on the encrypted status alone.
     */
    @Override
    public boolean isInternalStorageEncryptionSupported() {
        // TODO Is there any way to determine if the storage supports encryption?
        return true;
    }

    @Override
    public boolean isExternalStorageEncryptionSupported() {
        // TODO Is there any way to determine if the storage supports encryption?
        return true;
    }

    @Override
    public void setInternalStorageEncryption(boolean enable) {
        // MiscPolicy is called only when the requested state differs from the reported one. An
        // unreadable status reads as false, so enable=true still calls it.
        if (isInternalStorageEncrypted() != enable) {
            getMisc().setInternalStorageEncryption(enable);
        }
    }

    @Override
    public void setExternalStorageEncryption(boolean enable) {
        if (isExternalStorageEncrypted() != enable) {
            getMisc().setExternalStorageEncryption(enable);
        }
    }
}
