/*
 * Resolves a container policy by finding a provider in an injected map keyed by policy class and
 * handing it the container; the device container is the only one this manager reports as owned.
 */
package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class DefaultContainerManager  implements ContainerManager{

	private final Map <Class<?>, PolicyProvider<?>> policyProviders;

	@Inject
	public DefaultContainerManager(@ContainerPolicies @NotNull final Map<Class<?>,PolicyProvider<?>> policyProviders) {
		this.policyProviders = policyProviders;
	}

	@Override
	public @NotNull List<Container> getOwnedContainers() {
		return Arrays.asList(Container.forDevice());
	}

	@Override
	public <T> T lookupContainerPolicy(@NotNull final Container container, @NotNull final Class<T> policyClass) throws ContainerManagerException{
		try {
			// Only a PolicyProviderException from the provider is rewrapped, as a
			// ContainerManagerException whose message names both the policy class and the
			// container.
			Assert.isTrue(policyProviders.containsKey(policyClass), "No policy provider available for policy class " + policyClass);
			// The cast is unchecked, so the map binding must pair each class key with a provider
			// of that same type.
			return (T)((PolicyProvider<T>)policyProviders.get(policyClass)).get(container);
		} catch (PolicyProviderException ex) {
			throw new ContainerManagerException(String.format("Failed to lookup policy [%s] for container [%s]", policyClass, container), ex);
		}
	}
}
