package net.quaritor.mobicontrol.featurecontrol;

import java.util.Set;

/**
 * Provides way to determine feature keys and ability to apply or rollback features.
 */
public interface DeviceFeature {

	/**
	 * Applies this feature.
	 * 
	 * @throws DeviceFeatureException
	 *             on failure
	 */
	void apply() throws DeviceFeatureException;

	/**
	 * Rolls back this feature.
	 * 
	 * @throws DeviceFeatureException
	 *             on failure
	 */
	void rollback() throws DeviceFeatureException;

	/**
	 * Returns string constant, which define this feature as unique.
	 * 
	 * @return feature keys
	 */
	Set<String> getKeys();
}
