/*
 * Supplies a policy object of type T for a given container, or fails with PolicyProviderException.
 */
package net.quaritor.mobicontrol.container;

public interface PolicyProvider<T> {

	T get(Container container) throws PolicyProviderException;
}
