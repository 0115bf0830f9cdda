/*
 * Contract for one controllable device feature: it keeps a stored wanted setting, reads a physical
 * state, applies a new setting, and initializes both.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;

public interface DeviceFeaturePolicy {
    PolicyParamEnum getPolicyType();

    void setFeatureEnabled(boolean enable) throws DeviceFeatureException;

    boolean isFeatureEnabled();

    boolean isControlEnabled();

    void initSettings();
}
