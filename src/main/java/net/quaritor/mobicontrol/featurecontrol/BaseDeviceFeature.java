/*
 * Implements rollback as a guarded template: the subclass undo step runs only when the subclass
 * reports that a wipe is needed, and otherwise rollback does nothing.
 */
package net.quaritor.mobicontrol.featurecontrol;

public abstract class BaseDeviceFeature implements DeviceFeature {

	@Override
	public void rollback() throws DeviceFeatureException {
		if (isWipeNeeded()) {
			rollbackInternal();
		}
	}

	protected abstract boolean isWipeNeeded() throws DeviceFeatureException;

	protected abstract void rollbackInternal() throws DeviceFeatureException;
}
