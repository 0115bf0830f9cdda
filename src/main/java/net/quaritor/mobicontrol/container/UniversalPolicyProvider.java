package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Policy provider that retrieves device-wide policy based on the guice key.
 * @param <T> class of the policy object.
 */
public class UniversalPolicyProvider<T> implements PolicyProvider<T> {
	/**
	 * Not final because Guice sets it through setInjector after construction. get cannot work
	 * before that runs.
	 */
	private Injector injector;

	private final Key<T> key;


	UniversalPolicyProvider(@NotNull Key<T> key) {
		this.key = key;
	}

	/**
	 * return a policy provider that will always return the same policy object associated with the key.
	 * @param key guice key of the object.
	 * @param <T> type of the object,
	 * @return policy provider.
	 */
	public static <T> UniversalPolicyProvider<T> forKey(@NotNull Key<T> key) {
		return new UniversalPolicyProvider<T>(key);
	}

	/**
	 * return a policy provider that will always return the same policy object associated with the key.
	 * @param policy class of the object.
	 * @param <T> type of the object,
	 * @return policy provider.
	 */
	public static <T> UniversalPolicyProvider<T> forClass(@NotNull Class<T> policy) {
		return forKey(Key.get(policy));
	}

	@Override
	public T get(final Container container) throws PolicyProviderException {
		// The container is ignored, so every container gets whatever the injector supplies for the
		// key.
		return injector.getInstance(key);
	}

	/**
	 * Method injection. The instance must pass through Guice injection before get is called.
	 */
	@Inject
	public void setInjector(final Injector injector) {
		this.injector = injector;
	}
}
