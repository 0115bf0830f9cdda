/*
 * Locks and unlocks the device through an injected SecurityPolicy and logs around each call. The
 * text, message and approved sender list are passed through unchanged.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

public class DeviceLockManager {
    private final SecurityPolicy securityPolicy;

    private final Logger logger;

    @Inject
    public DeviceLockManager(final SecurityPolicy securityPolicy, final Logger logger) {
        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    public void lockDevice(final String text,
                           final String message,
                           final List<String> approvedSenders) {
        logger.debug("[DeviceLockManager][lockDevice] locking device with message %s", message);
        // If this call throws, the "Locked" line is never logged, so the log shows only the
        // attempt.
        securityPolicy.lockoutDevice(text, message, approvedSenders);
        logger.debug("[DeviceLockManager][lockDevice] Locked");
    }

    public void unlockDevice() {
        securityPolicy.removeDeviceLockout();
        logger.debug("[DeviceLockManager][unlockDevice] Unlocked");
    }
}
