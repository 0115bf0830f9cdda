/*
 * Failure raised by a PolicyProvider's get, carrying a message and cause; DefaultContainerManager
 * rewraps it as a ContainerManagerException.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception during interaction with the PolicyProvider.
 */
public class PolicyProviderException extends MobiControlException {
	public PolicyProviderException(final String message, final Throwable e) {
		super(message, e);
	}
}
