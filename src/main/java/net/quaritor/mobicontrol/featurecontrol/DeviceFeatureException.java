/*
 * Checked exception that device features throw when applying, rolling back or reading state fails;
 * it carries either a message or a cause.
 */
package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Represents feature exceptions.
 */
public class DeviceFeatureException extends MobiControlException {

	public DeviceFeatureException(final String description) {
		super(description);
	}

	public DeviceFeatureException(final Throwable nested) {
		super(nested);
	}
}
