package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception during interaction with the ContainerManager.
 * <p>
 * Instances of this exception class can be thrown, for example, when trying to resolve policies or features.
 */
public class ContainerManagerException extends MobiControlException {
	/**
	 * Keeps the cause, such as the PolicyProviderException raised by a provider.
	 */
	public ContainerManagerException(final String message, final Throwable e) {
		super(message, e);
	}
}
