/*
 * Wraps PhoneRestrictionPolicy for the SIM PIN lock. Each method makes one policy call and writes
 * the integer result to the debug log. Each method returns void, so the result reaches only the
 * log.
 */
package net.quaritor.mobicontrol.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class SimLockService {
    private final PhoneRestrictionPolicy policy;
    private final Logger logger;

    @Inject
    public SimLockService(final PhoneRestrictionPolicy policy, final Logger logger) {
        this.policy = policy;
        this.logger = logger;
    }

    public void setSimLock(final String pin){
        logger.debug("[SimLockPolicy][setSimLock] Enabling SIM Lock");
        final int result = policy.enableSimPinLock(pin);
        logger.debug("[SimLockPolicy][setSimLock] SIM Lock result: %d", result);
    }

    /**
     * Takes the current PIN first and the replacement second, the same order in which
     * changeSimPinCode receives them.
     */
    public void changeSimLock(final String oldPin, final String newPin){
        logger.debug("[SimLockPolicy][setSimLock] Changing SIM Lock PIN");
        final int result = policy.changeSimPinCode(oldPin, newPin);
        logger.debug("[SimLockPolicy][setSimLock] SIM Lock PIN change: %d", result);
    }

    public void removeSimLock(String oldPin){
        logger.debug("[SimLockPolicy][setSimLock] Removing SIM Lock");
        final int result = policy.disableSimPinLock(oldPin);
        logger.debug("[SimLockPolicy][setSimLock] SIM Lock removal: %d", result);
    }
}
