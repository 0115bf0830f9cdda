package net.quaritor.mobicontrol.module;

import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.container.PolicyProvider;

/**
 * Binder for {@link PolicyProvider} instances.
 */
public class PolicyProviderBinder {
    private final MapBinder<Class<?>, PolicyProvider<?>> binder;

    public PolicyProviderBinder(MapBinder<Class<?>, PolicyProvider<?>> binder) {
        this.binder = binder;
    }

    /**
     * Adds a new binding to map.
     *
     * @param key         the key
     * @param <V>         the type of the returned value
     * @param <T>         the policy provider type
     * @return            the local binding builder
     */
    public <V, T extends PolicyProvider<V>> LocalBindingBuilder<V, T> addBinding(Class<V> key) {
        // The MapBinder returns a builder for PolicyProvider<?>. The raw type lets it be passed on
        // as LinkedBindingBuilder<T>, so the key type V is tied to the provider type only at
        // compile time. In Guice, a key added twice fails at injector creation unless the
        // MapBinder permits duplicates.
        final LinkedBindingBuilder policyProviderLinkedBindingBuilder = binder.addBinding(key);
        return new LocalBindingBuilder<>(policyProviderLinkedBindingBuilder);
    }

    /**
     * A binding builder to add policy providers to map by type.
     *
     * @param <V>       the returned value type
     * @param <T>       the policy provider type
     */
    public static final class LocalBindingBuilder<V, T extends PolicyProvider<V>> {
        private final LinkedBindingBuilder<T> linkedBindingBuilder;

        private LocalBindingBuilder(LinkedBindingBuilder<T> linkedBindingBuilder) {
            this.linkedBindingBuilder = linkedBindingBuilder;
        }

        /**
         * A common binding.
         *
         * @param policyProviderClass  the policy provider implementation class
         * @return                     the binding builder
         */
        public ScopedBindingBuilder to(Class<? extends T> policyProviderClass) {
            return linkedBindingBuilder.to(policyProviderClass);
        }

        /**
         * A binding to given instance.
         *
         * @param policyProviderClass  the policy provider instance
         */
        public void toInstance(T policyProviderClass) {
            linkedBindingBuilder.toInstance(policyProviderClass);
        }
    }
}
