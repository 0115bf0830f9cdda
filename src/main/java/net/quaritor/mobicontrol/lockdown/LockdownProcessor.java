/*
 * Feature-processor contract for lockdown: switching profiles, enabling, disabling and starting
 * lockdown, and reporting whether it is enabled.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public interface LockdownProcessor extends FeatureProcessor {
    void switchProfile(LockdownProfile lockdownProfile) throws LockDownException;

    void enableLockdown() throws FeatureProcessorException;

    void disableLockdown() throws LockDownException;

    void startLockdown() throws LockDownException;

    boolean isLockdownEnabled();
}
