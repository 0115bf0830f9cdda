/*
 * EncryptionManager that queries and sets internal and external storage encryption through the
 * injected SecurityPolicy. A query that hits a SecurityException logs a warning and returns false,
 * and support is always reported as true. The setters call SecurityPolicy only when the queried
 * state differs from the request. The MiscPolicy taken from the EnterpriseDeviceManager goes to
 * the base class, but these overrides do not use it.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Encryption management for MDM 3.0 devices
 */
public class MdmV3EncryptionManager extends BaseMdmEncryptionManager {

    private final SecurityPolicy securityPolicy;
    /**
     * Kept alongside the base class logger; every method here uses this field.
     */
    private final Logger logger;

    @Inject
    public MdmV3EncryptionManager(EnterpriseDeviceManager edm, SecurityPolicy securityPolicy, Logger logger) {
        super(edm.getMiscPolicy(), logger);

        Assert.notNull(edm, "edm parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    @Override
    public boolean isInternalStorageEncrypted() {
        logger.debug("[MdmV3EncryptionManager][isInternalStorageEncrypted]was called");
        boolean res = false;
        try {
            // A SecurityException leaves res false, so an unreadable status is reported as not
            // encrypted.
            res = securityPolicy.isInternalStorageEncrypted();
        } catch (SecurityException e) {
            logger.warn("[MdmV3EncryptionManager][isInternalStorageEncrypted] Security restriction, cannot get status");
        }
        logger.debug("[MdmV3EncryptionManager][isInternalStorageEncrypted]result %s", res);
        return res;
    }

    @Override
    public boolean isExternalStorageEncrypted() {
        logger.debug("[MdmV3EncryptionManager][isExternalStorageEncrypted]was called");
        boolean res = false;
        try {
            res = securityPolicy.isExternalStorageEncrypted();
        } catch (SecurityException e) {
            logger.warn("[MdmV3EncryptionManager][isExternalStorageEncrypted] Security restriction, cannot get status");
        }
        logger.debug("[MdmV3EncryptionManager][isExternalStorageEncrypted]result %s", res);
        return res;
    }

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
        // Example: an unreadable status (false) with enable true calls the setter, while an
        // unreadable status with enable false skips it, because the two states appear equal.
        if (isInternalStorageEncrypted() != enable) {
            securityPolicy.setInternalStorageEncryption(enable);
        }
    }

    @Override
    public void setExternalStorageEncryption(boolean enable) {
        if (isExternalStorageEncrypted() != enable) {
            securityPolicy.setExternalStorageEncryption(enable);
        }
    }

}
